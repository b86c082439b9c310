// Part of a stand-in for the Bukkit server, not the real one: an object whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
