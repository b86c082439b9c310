// Part of a stand-in for the Bukkit server, not the real one: runs the plugins' tasks as the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** Runs the task after the delay in ticks, a delay of 0 on the next tick, then every period ticks when that is above 0. */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		// Bukkit throws IllegalPluginAccessException here. This stub throws IllegalStateException
		// and gives no task id.
		if (!plugin.isEnabled()) {
			throw new IllegalStateException(plugin.getDescription().getName() + " is disabled and may not schedule a task");
		}
		tasks.add(new Task(task, tick + Math.max(delay, 1), period));
	}

	/** One server tick: each task that is due runs, in the order it was scheduled. */
	public void tick() {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due == tick) {
				if (task.period > 0) {
					task.due += task.period;
				} else {
					tasks.remove(task);
				}
				task.runnable.run();
			}
		}
	}
}
