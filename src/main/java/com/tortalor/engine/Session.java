/*
 * Stores process-wide attributes by key in a concurrent map, so threads can set and query them
 * without their own locking.
 */
package com.tortalor.engine;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Attributes that live as long as the process.
 */
public class Session {

	private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public void setAttribute(String key, Object value) {
		// ConcurrentHashMap rejects a null key or value, so either one throws NullPointerException
		// here.
		attributes.put(key, value);
	}

	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}
}
