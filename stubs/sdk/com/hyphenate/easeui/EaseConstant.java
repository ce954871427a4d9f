package com.hyphenate.easeui;

/**
 * Stand-in for EaseUI's constants: the argument keys and chat type of the chat fragment.
 */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
}
