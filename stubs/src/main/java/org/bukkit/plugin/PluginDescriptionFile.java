// Part of a stand-in for the Bukkit server, not the real one: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	/** The usage of a command that plugin.yml declares, "" without one, or null for a command it does not declare. */
	@SuppressWarnings("unchecked")
	public String getUsage(String command) {
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
		// Aliases are not looked up, unlike Bukkit.
		if (!commands.containsKey(command)) {
			return null;
		}
		Map<String, Object> declared = commands.get(command);
		return declared == null ? "" : String.valueOf(declared.getOrDefault("usage", ""));
	}
}
