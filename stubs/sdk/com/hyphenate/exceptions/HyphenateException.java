package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate chat SDK's exception: thrown by the in-memory chat client when an
 * account cannot be created.
 */
public class HyphenateException extends Exception {
    public HyphenateException(String description) {
        super(description);
    }
}
