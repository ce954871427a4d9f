package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's options: the in-memory chat client has no invitations,
 * so the setting is only kept.
 */
public class EMOptions {
    private boolean acceptInvitationAlways = true;

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }
}
