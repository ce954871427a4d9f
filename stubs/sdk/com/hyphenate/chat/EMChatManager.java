package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's chat manager: a chat service is not rebuilt here; the
 * messages sent in this run live in memory, and the signed-in user's conversations are grouped
 * from them by peer.
 */
public class EMChatManager {
    private final List<EMMessage> messages = new ArrayList<>();
    private final Map<String, List<EMMessage>> conversations = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    /**
     * Groups the signed-in user's messages into conversations by peer; with nobody signed in there
     * are none.
     */
    public synchronized void loadAllConversations() {
        conversations.clear();
        String currentUser = EMClient.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        for (EMMessage message : messages) {
            if (currentUser.equals(message.getFrom())) {
                conversationWith(message.getTo()).add(message);
            } else if (currentUser.equals(message.getTo())) {
                conversationWith(message.getFrom()).add(message);
            }
        }
    }

    /**
     * The loaded conversation with a peer, oldest message first.
     */
    public synchronized List<EMMessage> getConversation(String username) {
        return new ArrayList<>(conversationWith(username));
    }

    public synchronized void sendMessage(EMMessage message) {
        messages.add(message);
        conversationWith(message.getTo()).add(message);
    }

    private List<EMMessage> conversationWith(String username) {
        List<EMMessage> conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new ArrayList<>();
            conversations.put(username, conversation);
        }
        return conversation;
    }
}
