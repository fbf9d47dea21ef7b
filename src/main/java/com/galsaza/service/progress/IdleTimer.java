/*
 * Reports whether activity was marked within a timeout, and a blocked flag makes it count as
 * active. The first isExpired call reports expired regardless of time.
 */
package com.galsaza.service.progress;

public class IdleTimer {
	private long lastActiveTime = 0;
	public boolean blocked = false;
	private long timeoutMs;
	private boolean firstCall = true;

	public IdleTimer(long timeoutMs) {
		this.timeoutMs = timeoutMs;
		this.firstCall = true;
	}

	public synchronized void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isExpired() {
		if (firstCall) {
			firstCall = false;
			return true;
		}

		if (blocked) return false;
		// Before any markActive call, lastActiveTime is 0, so the elapsed time is the whole epoch
		// and the result is true.
		return (System.currentTimeMillis() - lastActiveTime) > timeoutMs;
	}

	/**
	 * True while blocked or within timeoutMs of markActive; unlike isExpired there is no first-call
	 * rule.
	 */
	public boolean isActive() {
		if (blocked) return true;
		return (System.currentTimeMillis() - lastActiveTime) <= timeoutMs;
	}

	public synchronized void reset() {
		lastActiveTime = 0;
		blocked = false;
	}

	public synchronized void markActive() {
		lastActiveTime = System.currentTimeMillis();
	}

	public synchronized boolean isBlocked() {
		return blocked;
	}
}
