// Part of a stand-in for the Bukkit server, not the real one: the base class of a plugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private ClassLoader loader;
	private FileConfiguration config;
	private boolean enabled;

	/** Called by the server when it loads the plugin, before enabling it. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
		this.server = server;
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
		this.loader = loader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** Returning false has the server send the command's usage from plugin.yml. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Enables or disables the plugin, calling onEnable or onDisable when that changes. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/** The data folder's config.yml, with the plugin's own config.yml as its defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(configFile, loader.getResource("config.yml"));
		}
		return config;
	}

	/** Copies the plugin's own config.yml into the data folder when none is there. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			// Without a config.yml in the jar the stream is null. Bukkit's saveResource throws
			// IllegalArgumentException.
			try (InputStream in = loader.getResourceAsStream("config.yml")) {
				Files.copy(in, configFile.toPath());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
	}
}
