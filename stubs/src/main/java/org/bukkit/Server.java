// Part of a stand-in for the Bukkit server, not the real one: the server itself. It loads the
// plugins, keeps the online players, fires their events and commands, counts ticks and reads its
// console, a line an action, from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final String name = System.getProperty("server.name", "Stand-in Server");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World("world");

	/** Starts in the working folder with each jar in plugins/, then runs the console until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		File[] jars = new File("plugins").listFiles((dir, file) -> file.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.console(line.trim());
			} catch (RuntimeException ex) {
				server.print("error: " + ex.getMessage());
			}
		}
		server.stop();
	}

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	/** Loads the plugin whose plugin.yml the class loader holds, with its data folder plugins/NAME/, and enables it. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		plugins.add(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	public void stop() {
		plugins.forEach(pluginManager::disablePlugin);
	}

	/** One console line: join NAME, quit NAME, kill VICTIM [KILLER], tick [N], or NAME /LABEL ARGS... */
	public void console(String line) {
		String[] words = line.split("\\s+");
		if (words.length > 1 && words[1].startsWith("/")) {
			command(online(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (words[0].equals("join")) {
			Player player = new Player(words[1], new Location(world, 0, 64, 0));
			pluginManager.callEvent(new PlayerLoginEvent(player));
			players.put(words[1].toLowerCase(), player);
			announce(new PlayerJoinEvent(player, words[1] + " joined the game"));
		} else if (words[0].equals("quit")) {
			quit(online(words[1]));
		} else if (words[0].equals("kill")) {
			Player victim = online(words[1]);
			victim.setKiller(words.length > 2 ? online(words[2]) : null);
			announce(new PlayerDeathEvent(victim, words[1] + " died"));
		} else if (words[0].equals("tick")) {
			for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
				scheduler.tick();
			}
		} else {
			print("unknown console line: " + line);
		}
	}

	private void command(Player player, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			String usage = plugin.getDescription().getUsage(label.toLowerCase());
			if (plugin.isEnabled() && usage != null) {
				if (!plugin.onCommand(player, new Command(), label, args)) {
					// Sends the usage as written, even when empty. Bukkit replaces <command> with
					// the label and sends nothing for an empty usage.
					player.sendMessage(usage);
				}
				return;
			}
		}
		player.sendMessage("Unknown command.");
	}

	/** Fires the event, then broadcasts its join, quit or death message when that is not empty. */
	private void announce(PlayerEvent event) {
		pluginManager.callEvent(event);
		if (event.getMessage() != null && !event.getMessage().isEmpty()) {
			broadcastMessage(event.getMessage());
		}
	}

	/** The player leaves, as on a quit or after a kick. */
	public void quit(Player player) {
		announce(new PlayerQuitEvent(player, player.getName() + " left the game"));
		players.remove(player.getName().toLowerCase());
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	/**
	 * Exact name only, ignoring case. Bukkit's getPlayer also takes an online player whose name
	 * starts with it.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public String getServerName() {
		return name;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void broadcastMessage(String message) {
		print("broadcast: " + message);
	}

	/** What the console shows: messages, broadcasts, kicks and fireworks. */
	public void print(String line) {
		out.println(line);
	}
}
