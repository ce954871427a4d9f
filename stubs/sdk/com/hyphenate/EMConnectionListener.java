package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's connection listener: the in-memory chat client reports a
 * connection on every login and never disconnects.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
