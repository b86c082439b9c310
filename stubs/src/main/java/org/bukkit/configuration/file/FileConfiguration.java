// Part of a stand-in for the Bukkit server, not the real one: a plugin's config.yml and its defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values, defaults;

	public FileConfiguration(File file, URL defaults) {
		try {
			this.values = read(file.exists() ? file.toURI().toURL() : null);
			this.defaults = read(defaults);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private static Map<String, Object> read(URL url) throws IOException {
		if (url == null) {
			return Map.of();
		}
		try (InputStream in = url.openStream()) {
			Map<String, Object> yaml = new Yaml().load(in);
			return yaml == null ? Map.of() : yaml;
		}
	}

	public FileConfiguration options() {
		return this;
	}

	/** Defaults are copied when a config is saved, which this stand-in never does but for saveDefaultConfig. */
	public FileConfiguration copyDefaults(boolean copyDefaults) {
		return this;
	}

	/** The value as text, "true" for a YAML true, from the file or else from the defaults, or null. */
	public String getString(String path) {
		// Top-level keys only. Bukkit follows a dotted path through nested sections.
		Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
		return value == null ? null : String.valueOf(value);
	}
}
