/*
 * Builds ThreadPoolExecutors sized from the processor count. Threads are named from a prefix, a
 * running number and a priority. Each pool uses an unbounded queue, so tasks wait in the queue and
 * the pool runs at most its core size of threads.
 */
package com.selbetia.pos.library.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory
{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the core size is 5 and the maximum is 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Threads run at normal priority, and non-core threads time out after 1 second idle.
     */
    @Deprecated
    public static final Executor defaultExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("DEFAULT_EXECUTOR", Thread.NORM_PRIORITY));
    /**
     * Threads run at minimum priority, and DiscardPolicy drops rejected tasks without throwing.
     */
    public static final Executor discardingExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("DISCARDING_EXECUTOR", Thread.MIN_PRIORITY),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Each call creates a new pool; callers own its shutdown.
     */
    public static Executor createExecutor(String executorName)
    {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(
                executorName, Thread.NORM_PRIORITY));
    }

    private static class NamedThreadFactory implements ThreadFactory
    {
        /**
         * Per-factory counter, so numbering starts at 1 in each pool and is safe across threads.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private String namePrefix;
        private int priority;

        NamedThreadFactory(String namePrefix, int priority)
        {
            this.namePrefix = namePrefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // For example, the first default thread is named
            // "DEFAULT_EXECUTOR-Thread_1-Priority_5".
            Thread t = new Thread(r, namePrefix + "-Thread_" + threadNumber.getAndIncrement() + "-Priority_" + priority);
            t.setPriority(priority);
            return t;
        }
    }
}
