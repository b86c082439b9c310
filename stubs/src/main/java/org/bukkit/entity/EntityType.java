// Part of a stand-in for the Bukkit server, not the real one: the kinds of entity.
package org.bukkit.entity;

public enum EntityType {
	PLAYER
}
