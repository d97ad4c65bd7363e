// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = plugin.getServer().runTaskTimer(this, delay, period);
        return task;
    }

    public void cancel() {
        // Before scheduling this throws NullPointerException; Bukkit throws IllegalStateException.
        task.cancel();
    }
}
