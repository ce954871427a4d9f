/*
 * Holds a commentList of comment entries read through getters only. The list getter returns the
 * held list itself, so a caller that changes it changes this object's list.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class CommentListUtils {
    private List<CommentListBean> commentList;

    public List<CommentListBean> getCommentList() {
        return commentList;
    }

    public static class CommentListBean {
        private String orderno;
        private String name;
        private String message;
        /**
         * status and stars are plain ints that default to 0 when absent, and nothing here limits
         * their range.
         */
        private int status;
        private String created;
        private String userphoto;
        private int stars;
        /**
         * photolists is a single String, not a collection; any split into several photos happens
         * outside this class.
         */
        private String photolists;
        private String huifu;

        public String getOrderno() {
            return orderno;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public String getCreated() {
            return created;
        }

        public String getUserphoto() {
            return userphoto;
        }

        public int getStars() {
            return stars;
        }

        public String getPhotolists() {
            return photolists;
        }

        public String getHuifu() {
            return huifu;
        }
    }
}
