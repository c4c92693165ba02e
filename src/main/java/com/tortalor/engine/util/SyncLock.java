/*
 * Lets one thread wait in lock until another thread calls unlock, using one flag guarded by the
 * object's monitor.
 */
package com.tortalor.engine.util;

/**
 * A one-shot signal: lock() blocks until unlock() has been called since the last lock() returned.
 * An unlock() with nobody waiting is kept for the next lock().
 */
public class SyncLock {

	private boolean unlocked;

	public synchronized void lock() {
		// A loop and not an if, because wait can return without unlock having run.
		while (!unlocked) {
			try {
				wait();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without clearing unlocked, so a pending
				// unlock is kept for the next lock.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// Consumes the signal: two unlock calls before a lock still let only one lock through.
		unlocked = false;
	}

	public synchronized void unlock() {
		unlocked = true;
		notifyAll();
	}
}
