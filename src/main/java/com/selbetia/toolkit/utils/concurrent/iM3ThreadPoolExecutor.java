/*
 * Runs background work on one process-wide ThreadPoolExecutor sized from the CPU count, with a
 * bounded queue, numbered threads and a handler that logs rejected tasks. The static getters and
 * setters cast the public executor field back to ThreadPoolExecutor, so that field must keep
 * holding that type. The setters order their calls so that the maximum never ends up below the
 * core size.
 */
package com.selbetia.toolkit.utils.concurrent;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class iM3ThreadPoolExecutor {

    private static final String TAG = iM3ThreadPoolExecutor.class.getSimpleName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Three threads per processor, so 4 processors give a core size of 12.
     */
    public static final int DEFAULT_CORE_POOL_SIZE = (CPU_COUNT * 3);
    /**
     * One and a half times core, using integer division: with core 12 this is 24 - 6 = 18.
     */
    public static final int DEFAULT_MAXIMUM_POOL_SIZE = (DEFAULT_CORE_POOL_SIZE * 2) - (DEFAULT_CORE_POOL_SIZE / 2);
    private static final int KEEP_ALIVE = 60;
    /**
     * ThreadPoolExecutor starts threads beyond core only once this queue is full, so the pool
     * stays at core size until 8192 tasks are waiting.
     */
    public static final int DEFAULT_POOL_WORK_QUEUE_LIMIT = 8192;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Shared by every thread this factory makes, so thread names run #1, #2 and onward for the
        // life of the process.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "iM3ThreadPoolExecutor #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(DEFAULT_POOL_WORK_QUEUE_LIMIT);

    /**
     * Runs when the queue is full and the pool is at its maximum, or after shutdown. It only logs,
     * so the task is dropped and no exception reaches the caller.
     */
    private static final RejectedExecutionHandler REJECTED_EXECUTION_HANDLER = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Log.e(TAG, "AsyncTask has been rejected by the ThreadPoolExecutor. PoolWorkSize: "
                            + POOL_WORK_QUEUE.size()
                            + ", Active: "
                            + executor.getActiveCount()
                            + ", Completed: "
                            + executor.getCompletedTaskCount()
                            + ", Task: "
                            + executor.getTaskCount()
                            + ", isShutdown: "
                            + executor.isShutdown()
                            + ", isTerminated: "
                            + executor.isTerminated()
            );
        }
    };

    // Shared executor backed by a bounded work queue.
    public static Executor sConcurrentThreadPoolExecutor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY, REJECTED_EXECUTION_HANDLER);

    /**
     * Counts tasks waiting in the queue, not tasks already running.
     */
    public static int getPoolWorkSize(){
        return POOL_WORK_QUEUE.size();
    }

    public static int getCorePoolSize(){
        return ((ThreadPoolExecutor) iM3ThreadPoolExecutor.sConcurrentThreadPoolExecutor).getCorePoolSize();
    }

    /**
     * Core is set first, then the maximum is raised to match it if it was smaller.
     */
    public static void setCorePoolSize(int pool_size){
        ThreadPoolExecutor pool = (ThreadPoolExecutor) iM3ThreadPoolExecutor.sConcurrentThreadPoolExecutor;

        pool.setCorePoolSize(pool_size);
        if (pool.getMaximumPoolSize() < pool_size){
            pool.setMaximumPoolSize(pool_size);
        }
    }

    public static int getMaximumPoolSize(){
        return ((ThreadPoolExecutor) iM3ThreadPoolExecutor.sConcurrentThreadPoolExecutor).getMaximumPoolSize();
    }

    /**
     * Core is lowered first when needed, because setMaximumPoolSize throws
     * IllegalArgumentException for a value below the current core size.
     */
    public static void setMaximumPoolSize(int pool_size){
        ThreadPoolExecutor pool = (ThreadPoolExecutor) iM3ThreadPoolExecutor.sConcurrentThreadPoolExecutor;

        if (pool_size < pool.getCorePoolSize()){
            pool.setCorePoolSize(pool_size);
        }
        pool.setMaximumPoolSize(pool_size);
    }

}
