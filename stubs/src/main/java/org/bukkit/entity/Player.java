// Part of a stand-in for the Bukkit server, not the real one: an online player.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final Location location;
	private boolean op;
	private Player killer;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** No plugin declares its permissions here, so as on a server by default only ops have them. */
	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("to " + name + ": " + message);
	}

	/** Shows the reason to the player, who then leaves as on a quit. */
	public void kickPlayer(String reason) {
		// No PlayerKickEvent is fired here, unlike Bukkit, which fires it before the quit.
		Bukkit.getServer().print("kick " + name + ": " + reason);
		Bukkit.getServer().quit(this);
	}

	/** The player who killed this one last, or null; set by the server for a death. */
	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}
}
