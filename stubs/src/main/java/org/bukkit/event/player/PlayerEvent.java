// Part of a stand-in for the Bukkit server, not the real one: an event of a player, with the message
// that the server broadcasts after it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {

	private final Player player;
	protected String message;

	public PlayerEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	/** The join, quit or death message; null or empty broadcasts nothing. */
	public String getMessage() {
		return message;
	}
}
