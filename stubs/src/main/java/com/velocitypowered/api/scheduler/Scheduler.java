package com.velocitypowered.api.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Velocity proxy, which no registry serves. */
public class Scheduler {

    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public Task buildTask(Object plugin, Runnable task) { return () -> thread.execute(task); }

    /** Waits for the tasks scheduled so far. */
    public void shutdown() throws InterruptedException {
        thread.shutdown();
        thread.awaitTermination(1, TimeUnit.MINUTES);
    }

    public interface Task { void schedule(); }
}
