package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: a task handed to runTask runs on the server's thread once the console
 * line that is being handled is done.
 */
public class BukkitScheduler {

    private final List<Runnable> tasks = new ArrayList<Runnable>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        // Bukkit refuses a disabled plug-in.
        tasks.add(task);
    }

    public void runDue() {
        List<Runnable> due = new ArrayList<Runnable>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }
}
