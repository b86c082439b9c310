// Part of a stand-in for the Bukkit server, not the real one: the command that a player typed.
package org.bukkit.command;

public class Command {
}
