// Part of a stand-in for the Bukkit server, not the real one: the static entry to the running server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static Player[] getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static String getServerName() {
		return server.getServerName();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	/** The online player of that name, ignoring case, or null. */
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
