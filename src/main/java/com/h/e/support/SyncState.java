/*
 * Holds one int value that starts at -1, with a one-shot pending flag that lets an explicit
 * setValue win over the next automatic update. setValue and setValueIfNotPending are synchronized
 * on the object, and a separate mode field is only compared with 2.
 */
package com.h.e.support;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class SyncState {
    private int mode = -1;
    private int value;
    /**
     * Set to 1 by setValue and back to 0 by the next setValueIfNotPending.
     */
    private AtomicInteger pendingFlag;
    ReentrantLock lock = new ReentrantLock();

    public SyncState() {
        this.value = defaultValue();
        this.pendingFlag = new AtomicInteger(0);
    }

    public int getValue() {
        return this.value;
    }

    // A value set here makes the next setValueIfNotPending call only clear the pending flag.
    public synchronized void setValue(int newValue) {
        this.pendingFlag.set(1);
        this.value = newValue;
    }

    /**
     * Example: setValue(2) then setValueIfNotPending(5) keeps 2 and clears the flag; a second
     * setValueIfNotPending(5) then stores 5.
     */
    public synchronized void setValueIfNotPending(int newValue) {
        if (this.pendingFlag.get() == 1) {
            this.pendingFlag.set(0);
        } else {
            this.value = newValue;
        }
    }

    public void onFlagChanged(boolean skipFlag) {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int defaultValue() {
        return -1;
    }

    // Only probes the lock; nothing is done while holding it.
    public void lockWithTimeout(boolean flag) {
        boolean locked = false;

        try {
            // Waits at most 100 ms; on interrupt it restores the thread's interrupt status and
            // returns.
            locked = this.lock.tryLock(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        if (!locked) {
            return;
        }

        if (locked) {
            this.lock.unlock();
        }

    }


    public boolean isModeTwo() {
        return this.mode == 2;
    }
}
