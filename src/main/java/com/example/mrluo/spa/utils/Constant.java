/*
 * String keys and messages shared across the app, added to those inherited from EaseConstant so
 * that one class exposes both sets.
 */
package com.example.mrluo.spa.utils;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
    public static final String CHAT_ROBOT = "item_robots";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * ACCOUNT_REMOVED, ACCOUNT_CONFLICT and ACCOUNT_FORBIDDEN are passed to
     * ECApplication.onUserException, which shows them verbatim in a Toast. The first two therefore
     * hold display text, while ACCOUNT_FORBIDDEN appears on screen as its raw identifier.
     */
    public static final String ACCOUNT_REMOVED ="账号已经被移除";
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String ACCOUNT_CONFLICT = "当前账户已经在其他设备登录";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public final static String EXTRA_CONFERENCE_ID = "confId";
    public final static String EXTRA_CONFERENCE_PASS = "password";
    public final static String EXTRA_CONFERENCE_IS_CREATOR = "is_creator";
    public static final String GROUP_USERNAME = "item_groups";
}
