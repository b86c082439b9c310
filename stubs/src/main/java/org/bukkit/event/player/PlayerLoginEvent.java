// Part of a stand-in for the Bukkit server, not the real one: a player logs in, before joining.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

	public PlayerLoginEvent(Player player) {
		super(player, null);
	}
}
