package app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory
{
    private final int threadPriority;

    public PriorityThreadFactory(int threadPriority)
    {
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable r)
    {
        // Process.setThreadPriority with one argument affects the calling thread, so it must run
        // inside the new thread.
        Runnable runnableWrapper = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any failure is swallowed; the task still runs at default priority.
                    Process.setThreadPriority(threadPriority);
                }
                catch (final Throwable t)
                {
                }
                r.run();
            }
        };
        return new Thread(runnableWrapper);
    }
}
