// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on later server ticks. */
public class BukkitScheduler {
    private record Task(long dueTick, Runnable work) {}

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTask(Plugin plugin, Runnable work) {
        runTaskLater(plugin, work, 1L);
    }

    public void runTaskLater(Plugin plugin, Runnable work, long delayTicks) {
        tasks.add(new Task(tick + Math.max(1L, delayTicks), work));
    }

    /** Advances one tick and runs the tasks due by then, in the order they were scheduled. */
    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) {
            if (task.dueTick() <= tick) due.add(task);
        }
        tasks.removeAll(due);
        for (Task task : due) {
            task.work().run();
        }
    }
}
