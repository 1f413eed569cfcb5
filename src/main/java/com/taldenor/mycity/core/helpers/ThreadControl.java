/*
 * Keeps one flag under one lock: pause and resume flip it, and waitIfPaused holds the calling
 * thread in wait while it is set.
 */
package com.taldenor.mycity.core.helpers;

/**
 * A pause gate: while paused, threads calling waitIfPaused block until resume.
 */
public class ThreadControl {

    private final Object mLock = new Object();
    private boolean mPaused = false;

    public void pause() {
        synchronized (mLock) {
            mPaused = true;
        }
    }

    public void resume() {
        synchronized (mLock) {
            mPaused = false;
            // notifyAll wakes every waiting thread, since any number may be blocked in
            // waitIfPaused at once.
            mLock.notifyAll();
        }
    }

    public void waitIfPaused() throws InterruptedException {
        synchronized (mLock) {
            // A loop, not an if: a woken thread checks the flag again, so a spurious wakeup or a
            // new pause keeps it waiting.
            while (mPaused) {
                mLock.wait();
            }
        }
    }
}
