package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's client: a chat service is not rebuilt here; accounts, the
 * signed-in user and conversations live in memory, and callbacks answer on the calling thread.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (passwords.containsKey(username)) {
            throw new HyphenateException("user already exist: " + username);
        }
        passwords.put(username, password);
    }

    /**
     * An account made on the chat service in an earlier run is unknown here, so an unknown account
     * signs in and is remembered with its password.
     */
    public void login(String username, String password, EMCallBack callBack) {
        boolean accepted;
        synchronized (this) {
            String known = passwords.get(username);
            accepted = known == null || known.equals(password);
            if (accepted) {
                passwords.put(username, password);
                currentUser = username;
            }
        }
        if (!accepted) {
            callBack.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid password for " + username);
            return;
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        logout(unbindToken);
        callBack.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }
}
