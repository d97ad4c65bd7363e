// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.scheduler;

/**
 * Bukkit's BukkitTask is an interface; this one runs itself.
 */
public class BukkitTask {

    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, long firstRun, long period) {
        this.runnable = runnable;
        this.nextRun = firstRun;
        this.period = period;
    }

    public void tick(long tick) {
        if (!cancelled && tick >= nextRun) {
            nextRun = tick + period;
            runnable.run();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
