// Part of a stand-in for the Bukkit server, not the real one: the colour and format codes of chat text.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), BLUE('9'), DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), BOLD('l'), ITALIC('o'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
