/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.example.mrluo.spa.utils;

public final class QuitCockroachException extends RuntimeException {
	public QuitCockroachException(String paramString) {
		super(paramString);
	}
}
