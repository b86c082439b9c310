// Part of a stand-in for the Bukkit server, not the real one: a firework's effect and its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class FireworkEffect {

	public enum Type {
		BURST
	}

	private boolean flicker, trail;
	private Type type;
	private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return type + " " + colors + " fading to " + fades + (flicker ? ", flicker" : "") + (trail ? ", trail" : "");
	}

	public static class Builder {

		private final FireworkEffect effect = new FireworkEffect();

		public Builder flicker(boolean flicker) {
			effect.flicker = flicker;
			return this;
		}

		public Builder trail(boolean trail) {
			effect.trail = trail;
			return this;
		}

		public Builder with(Type type) {
			effect.type = type;
			return this;
		}

		public Builder withColor(Color color) {
			effect.colors.add(color);
			return this;
		}

		public Builder withFade(Color color) {
			effect.fades.add(color);
			return this;
		}

		/**
		 * Gives the builder's own effect, which later calls still change; Bukkit's build makes a
		 * new, unchangeable effect.
		 */
		public FireworkEffect build() {
			return effect;
		}
	}
}
