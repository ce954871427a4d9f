/*
 * Mutable record holding the nickname, id and avatar of one member, plus the same three for a
 * second member marked by the to prefix. Its getters and setters store whatever they receive, with
 * no checks.
 */
package com.example.mrluo.spa.utils;

public class UserData {

    private String avatar;
    private String member_nick;
    private String member_id;
    private String tomember_id;
    private String tomember_nick;
    private String tomavatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMember_nick() {
        return member_nick;
    }

    public void setMember_nick(String member_nick) {
        this.member_nick = member_nick;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getTomember_id() {
        return tomember_id;
    }

    public void setTomember_id(String tomember_id) {
        this.tomember_id = tomember_id;
    }

    public String getTomember_nick() {
        return tomember_nick;
    }

    public void setTomember_nick(String tomember_nick) {
        this.tomember_nick = tomember_nick;
    }

    public String getTomavatar() {
        return tomavatar;
    }

    public void setTomavatar(String tomavatar) {
        this.tomavatar = tomavatar;
    }

    @Override
    public String toString() {
        // The label reads CurrentMember rather than the class name, and unset fields appear as the
        // text null.
        return "CurrentMember{" +
                "avatar='" + avatar + '\'' +
                ", member_nick='" + member_nick + '\'' +
                ", member_id='" + member_id + '\'' +
                ", tomember_id='" + tomember_id + '\'' +
                ", tomember_nick='" + tomember_nick + '\'' +
                ", tomavatar='" + tomavatar + '\'' +
                '}';
    }
}
