package app.executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static ThreadPools singleton;

    public final static int NUM_CORES = Runtime.getRuntime().availableProcessors();
    private final ThreadPoolExecutor pool;
    private final ThreadPoolExecutor socket_write_pool;
    private final Executor main_thread;

    /**
     * Both pools share one factory, so every worker runs at background priority.
     */
    private ThreadPools() {
        PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core and max size are equal, so with an unbounded queue extra tasks wait instead of
        // adding threads, e.g. 4 cores gives 8 threads.
        pool = new ThreadPoolExecutor(NUM_CORES * 2, NUM_CORES * 2, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), priorityThreadFactory);
        socket_write_pool = new ThreadPoolExecutor(NUM_CORES*2, NUM_CORES*2, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), priorityThreadFactory);
        main_thread = new MainThreadExecutor();
    }

    /**
     * Builds the instance lazily on first call; the second check inside the lock keeps concurrent
     * first callers from each building one.
     */
    public static ThreadPools getInstance() {
        ThreadPools localInstance = singleton;
        if (localInstance == null) {
            synchronized (ThreadPools.class) {
                localInstance = singleton;
                if (localInstance == null) {
                    singleton = localInstance = new ThreadPools();
                }
            }
        }
        return localInstance;
    }

    public ThreadPoolExecutor getPool() {
        return pool;
    }
}
