package com.landicorp.robert.comm.link;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Landi communication SDK's receive queue (see
 * com.landicorp.emv.comm.api.CommunicationManagerBase): a thread-safe FIFO that a reader callback
 * fills and a waiting thread drains.
 */
public class SyncQueue<T> {
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();

    public void increase(T item) {
        queue.offer(item);
    }

    /** Takes the oldest item, waiting up to timeoutMillis; null when none arrived in time. */
    public T decrease(long timeoutMillis) {
        try {
            return queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void clear() {
        queue.clear();
    }
}
