/*
 * Tests Main by loading it into a server built from the test class path, typing console lines at
 * it and checking both what it prints and the players table it keeps over JDBC. Each test starts
 * from an empty table built from schema.sql and a new temporary folder, and most tests write their
 * rows before enabling Main. Time passes only through tick lines, which run the scheduler: the
 * tests expect the first sync on the first tick, another every 300 ticks, and a kick 20 ticks
 * after a join.
 */
package sytaRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Main as the stand-in server loads and drives it, against the MariaDB of config.yml's defaults. */
class MainTest {

	/**
	 * The prefix expected on each message Main sends; §0, §d and §r are the chat colour and reset
	 * codes that the ChatColor enum prints.
	 */
	private static final String TAG = "§0[§dsytaRix§0] §r";

	/**
	 * JUnit gives each test a new empty folder, and the server keeps plugins/sytaRix/config.yml
	 * under it, so no config carries over between tests.
	 */
	@TempDir
	File folder;
	/**
	 * Gathers all the server prints, read back as UTF-8 so the § signs survive.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	/**
	 * The test's own connection for writing and reading the players table, apart from any that
	 * Main opens.
	 */
	private Connection db;

	@BeforeEach
	void start() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
		// Dropping first and then running schema.sql gives each test an empty table whose unset
		// columns take the schema's defaults.
		db.createStatement().execute("DROP TABLE IF EXISTS players");
		db.createStatement().execute(Files.readString(Path.of("schema.sql")));
		// Building the server also makes it the one that Bukkit's static calls reach; autoflush
		// puts each printed line into out at once.
		server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void stop() throws Exception {
		// Disabling every loaded plugin calls Main's onDisable before the test's connection
		// closes.
		server.stop();
		db.close();
	}

	/**
	 * Loads the plugin that plugin.yml on the test class path names and enables it; one test casts
	 * the result to Main.
	 */
	private JavaPlugin enable() throws Exception {
		return server.load(getClass().getClassLoader());
	}

	/** Writes rows by hand, as the sign-up site does. */
	private void sql(String statement) throws Exception {
		db.createStatement().executeUpdate(statement);
	}

	/**
	 * The column name is spliced into the SQL, so it must be a real column; with no matching row,
	 * next() is false and getString throws SQLException.
	 */
	private String value(String column, String player) throws Exception {
		PreparedStatement select = db.prepareStatement("SELECT " + column + " FROM players WHERE player=?");
		select.setString(1, player);
		ResultSet row = select.executeQuery();
		row.next();
		return row.getString(1);
	}

	/**
	 * Counts the database's open sessions, this one included; tests compare it before and after a
	 * step to see that Main closed what it opened.
	 */
	private int connections() throws Exception {
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST");
		count.next();
		return count.getInt(1);
	}

	/** Types the lines at the server's console and gives back what it printed. */
	private String console(String... lines) {
		// Clearing first leaves only what these lines printed, not the output of earlier setup.
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesTheConfigAndTagsTheMessages() throws Exception {
		enable();
		// Expects the bundled config.yml copied byte for byte into the data folder.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(folder.toPath().resolve("plugins/sytaRix/config.yml")));
		assertTrue(console("join Zed").contains("broadcast: " + TAG + "§cZed hasn't registered to play on Stand-in Server!"));
	}

	@Test
	void inactiveSchedulesNothingAndGetsNoEvents() throws Exception {
		// Writing the file before enabling means saveDefaultConfig leaves it alone, so Active
		// reads false instead of the default.
		Path config = Files.createDirectories(folder.toPath().resolve("plugins/sytaRix")).resolve("config.yml");
		Files.writeString(config, "Active: false\n");
		enable();
		// Only the server's own join line appears: Main neither replaces it nor kicks Zed 20 ticks
		// later.
		assertEquals("broadcast: Zed joined the game\n", console("join Zed", "tick 20"));
	}

	@Test
	void loginKicksTheBannedASecondLaterAndOpsTheOpped() throws Exception {
		sql("INSERT INTO players (player, banned) VALUES ('Ann', 'true')");
		sql("INSERT INTO players (player, opped) VALUES ('Olga', 'true')");
		enable();
		// The first tick runs the first sync, which would kick a banned player too.
		console("tick");
		// Olga logs in within the second before Ann's kick, which still finds Ann.
		assertFalse(console("join Ann", "join Olga", "tick 19").contains("kick"));
		// This is the twentieth tick after the joins, when Ann's kick is due.
		String printed = console("tick");
		assertTrue(printed.contains("kick Ann: " + TAG + "§4Sorry but you have been banned from this server!"));
		assertFalse(printed.contains("kick Olga"));
		// Op comes from the login itself, as no sync pass has run since the joins.
		assertTrue(server.getPlayer("Olga").isOp());
	}

	@Test
	void joinCountsTheRegisteredAndKicksTheUnregistered() throws Exception {
		sql("INSERT INTO players (player) VALUES ('Alice')");
		enable();
		// Alice joins within the second before Zed's kick, which still finds Zed.
		String printed = console("join Zed", "join Alice", "tick 20");
		assertTrue(printed.contains("broadcast: " + TAG + "§aAlice has joined the game!"));
		// logins starts at the schema default, and one join adds one.
		assertEquals("1", value("logins", "Alice"));
		assertFalse(printed.contains("kick Alice"));
		assertTrue(printed.contains("Zed hasn't registered to play on Stand-in Server!"));
		// The reason ends, in gold after blank lines, with the sign-up address from config.yml's
		// defaults.
		assertTrue(printed.contains("kick Zed: " + TAG + "§cI'm sorry Zed, but we noticed your not registered to play on Stand-in Server!\n\n Please signup to play at: \n\n§6http://localhost/signup"));
		assertTrue(printed.contains("broadcast: " + TAG + "§cZed has been kicked from Stand-in Server!"));
	}

	@Test
	void quitCountsAndSetsLastSeen() throws Exception {
		sql("INSERT INTO players (player) VALUES ('Alice')");
		enable();
		assertTrue(console("join Alice", "quit Alice").contains("broadcast: " + TAG + "§cAlice has quit the game!"));
		assertEquals("1", value("quits", "Alice"));
		// Only checked to be set, since its value depends on the clock.
		assertNotNull(value("lastseen", "Alice"));
	}

	@Test
	void deathByAPlayerCountsTheDeathAndTheKill() throws Exception {
		sql("INSERT INTO players (player, deaths, kills) VALUES ('Alice', 2, 0), ('Bob', 0, 4)");
		enable();
		String printed = console("join Alice", "join Bob", "kill Alice Bob");
		// Both counts shown are the new totals, deaths 2 to 3 and kills 4 to 5, in one broadcast
		// joined by a newline.
		assertTrue(printed.contains("broadcast: " + TAG + "§cAlice has been murdered, §o3§r§c times!\n§r" + TAG + "§cBob has murdered, §o5§r§c times!"));
		assertEquals("3", value("deaths", "Alice"));
		assertEquals("5", value("kills", "Bob"));
		// A death with no killer counts nothing and leaves no connection open.
		int open = connections();
		console("kill Alice");
		assertEquals(open, connections());
		assertEquals("3", value("deaths", "Alice"));
	}

	@Test
	void getPlayerShowsTheRow() throws Exception {
		sql("INSERT INTO players (player, kills, deaths, logins, quits) VALUES ('Bob', 7, 2, 3, 1)");
		enable();
		String printed = console("join Alice", "Alice /getplayer Bob");
		// The bare usage line would mean onCommand returned false, which a valid call must not do.
		assertFalse(printed.contains("to Alice: /getplayer {playername}"));
		// K/D shows 3 for 7 kills over 2 deaths, a whole number rather than 3.5.
		assertTrue(printed.contains("Player: §r§dBob§l§9\nKills:  §r§d7§l§9\nDeaths: §r§d2§l§9\nK/D:    §r§d3§l§9\nLogins: §r§d3§l§9\nQuits:  §r§d1"));
		// A name without a row shows 0s, the K/D too, after a lookup that found one.
		assertTrue(console("Alice /getplayer Nobody").contains("Kills:  §r§d0§l§9\nDeaths: §r§d0§l§9\nK/D:    §r§d0§l§9"));
		// Two names are refused with Main's own error and usage text.
		assertTrue(console("Alice /getplayer Bob Ann").contains("to Alice: §cSorry but this is not a valid statement!\nUsage: /getplayer {playername}"));
	}

	@Test
	void topPlayersListsFiveByKills() throws Exception {
		// Kills 1 to 6 in shuffled order; the listing must keep the top five, highest first,
		// dropping P1.
		sql("INSERT INTO players (player, kills) VALUES ('P1', 1), ('P2', 6), ('P3', 3), ('P4', 5), ('P5', 2), ('P6', 4)");
		enable();
		String printed = console("join P1", "P1 /topplayers");
		List<String> listed = new ArrayList<>();
		for (Matcher row = Pattern.compile("Player: §r§d(\\w+)").matcher(printed); row.find();) {
			listed.add(row.group(1));
		}
		assertEquals(List.of("P2", "P4", "P6", "P3", "P5"), listed);
	}

	@Test
	void tellOffWarnsForOpsOnlyAndRegisteredOnly() throws Exception {
		sql("INSERT INTO players (player, opped) VALUES ('Olga', 'true'), ('Bob', 'false')");
		enable();
		console("join Olga", "join Bob");
		// Olga is op from her row's opped column at login, so she may warn Bob; the count is shown
		// out of 3.
		assertTrue(console("Olga /telloff Bob").contains("broadcast: " + TAG + "§l§cBob has been issued a warning and now has 1/3 warnings!"));
		assertEquals("1", value("warnings", "Bob"));
		assertTrue(console("Bob /telloff Olga").contains("to Bob: " + TAG + "§cSorry you don't have permission for that command!"));
		// Bob is not op, so the command fails and Olga keeps the schema default of 0.
		assertEquals("0", value("warnings", "Olga"));
		// A name with no row is refused, with a message to the sender alone.
		assertTrue(console("Olga /telloff Nobody").contains("to Olga: " + TAG + "§cI'm sorry but that player hasn't registered to play on Stand-in Server!"));
	}

	@Test
	void resetBanClearsTheRowAndTellsTheSender() throws Exception {
		sql("INSERT INTO players (player, banned, warnings) VALUES ('Ann', 'true', 2), ('Olga', 'false', 0)");
		Main main = (Main) enable();
		console("join Ann", "join Olga");
		// Clears the join output so the check below sees exactly one line.
		out.reset();
		// Called directly, with the player to reset first and the sender second.
		main.resetBan(server.getPlayer("Ann"), server.getPlayer("Olga"));
		assertEquals("to Olga: " + TAG + "§aAnn's ban has been reset!\n", out.toString(StandardCharsets.UTF_8));
		// Ann's row goes from banned true with 2 warnings back to false with 0.
		assertEquals("false 0", value("banned", "Ann") + " " + value("warnings", "Ann"));
	}

	@Test
	void syncEvery300TicksKicksBansAndOps() throws Exception {
		sql("INSERT INTO players (player, opped) VALUES ('Op', 'false'), ('Deop', 'true')");
		sql("INSERT INTO players (player, warnings) VALUES ('W3', 3), ('W4', 4)");
		enable();
		// The first sync runs on the first tick, with nobody online; the next comes 300 ticks later.
		// W3 is kicked first; the pass goes on with the rest. W4 comes last, as its second kick finds
		// nobody, which ends the pass.
		console("tick", "join W3", "join Op", "join Deop", "join W4");
		// Flipped after the joins, so only the next sync, not a login, can op Op and deop Deop.
		sql("UPDATE players SET opped = IF(player = 'Op', 'true', 'false')");
		// These are ticks 2 to 300: the first sync ran on tick 1 and the next is due on tick 301.
		assertEquals("", console("tick 299"));
		int open = connections();
		String printed = console("tick 2");
		// The same count shows the sync pass closed every connection it opened.
		assertEquals(open, connections());
		assertTrue(printed.contains("to Op: " + TAG + "§aCongrats, you're now an op!"));
		// Red fading to green marks the op, and green fading to red marks the deop below.
		assertTrue(printed.contains("[BURST [RED] fading to [GREEN], trail], power 0"));
		assertTrue(server.getPlayer("Op").isOp());
		assertTrue(printed.contains("to Deop: " + TAG + "§cI'm sorry but you have been deopped!"));
		assertTrue(printed.contains("[BURST [GREEN] fading to [RED], trail], power 0"));
		assertFalse(server.getPlayer("Deop").isOp());
		assertTrue(printed.contains("kick W3: " + TAG + "§4Sorry but you have been banned from this server!"));
		// At 3 warnings W3 is kicked but its row keeps banned false and its 3 warnings.
		assertEquals("false 3", value("banned", "W3") + " " + value("warnings", "W3"));
		assertTrue(printed.contains("kick W4: "));
		// At 4 warnings W4 is banned and its warnings reset to 0.
		assertEquals("true 0", value("banned", "W4") + " " + value("warnings", "W4"));
	}
}
