// Part of a stand-in for the Bukkit server, not the real one: the world, where fireworks are spawned.
package org.bukkit;

import org.bukkit.entity.Firework;

public class World {

	private final String name;

	public World(String name) {
		this.name = name;
	}

	/** Spawns a firework, the one entity that is spawned here. */
	public <T> T spawn(Location location, Class<T> type) {
		return type.cast(new Firework(location));
	}

	@Override
	public String toString() {
		return name;
	}
}
