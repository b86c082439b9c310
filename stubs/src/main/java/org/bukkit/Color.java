// Part of a stand-in for the Bukkit server, not the real one: the colours of a firework.
package org.bukkit;

public enum Color {
	RED, GREEN
}
