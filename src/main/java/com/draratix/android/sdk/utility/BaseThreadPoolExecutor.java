/*
 * Extends ThreadPoolExecutor so every worker thread carries the pool's name. Any exception a task
 * ends with is logged and reported to the backend through ApiHelper.sendClientError, together with
 * the SDK's logged messages. newFixedThreadPool gives a pool with a fixed number of threads and an
 * unbounded queue.
 */
package com.draratix.android.sdk.utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool that names its threads and reports errors thrown by its tasks.
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Kept for error messages; the thread factory uses the constructor argument because the
     * factory is built before this field is set.
     */
    private String threadName;

    protected BaseThreadPoolExecutor(final String threadName, final int corePoolSize, final int maximumPoolSize, final long keepAliveTime, final TimeUnit unit,
                                     final BlockingQueue<Runnable> workQueue) {

        // Every thread in the pool gets the same name, so log lines identify the pool rather than
        // the individual worker.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    final Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                    thread.setName(threadName);

                    return thread;
                }
            }
        );

        // Pools must therefore be created on the main thread.
        Utils.assertRunningOnMainThread();

        this.threadName = threadName;
    }

    public static BaseThreadPoolExecutor newFixedThreadPool(final String threadName, final int maxConcurrentThreads) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past maxConcurrentThreads and extra tasks wait in the queue.
        return new BaseThreadPoolExecutor(threadName, maxConcurrentThreads, maxConcurrentThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    protected void afterExecute(final Runnable runnable, final Throwable throwable) {
        super.afterExecute(runnable, throwable);

        Throwable exception = throwable;

        // Tasks passed to submit are wrapped in a Future that keeps their exception, so throwable
        // arrives null; get on the finished future rethrows it as ExecutionException, whose cause
        // is then reported.
        if (exception == null && runnable instanceof Future) {
            try {
                ((Future<?>) runnable).get();
            } catch (CancellationException e) {
                // Cancelled tasks are only logged at info level and are not sent as errors.
                DraraTixLog.i("Example Thread - " + threadName, e);
            } catch (ExecutionException e) {
                exception = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }

        if (exception != null) {
            DraraTixLog.e("Example Thread - " + threadName, exception);
            // Runs on the worker thread that ran the task, so the report is sent from there.
            ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeThreadError, "Exception in " + threadName + ", throwable: " + exception, DraraTixLog.getLoggedMessages());
        }
    }
}
