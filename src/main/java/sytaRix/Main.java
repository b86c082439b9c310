/*
 * Keeps per-player records in a MySQL table for a Bukkit server. It counts logins, quits, deaths
 * and kills from event handlers, answers three in-game commands, and every 300 ticks brings the
 * ban, warning and op state of online players into line with the table. All database work goes
 * through one static Connection: each handler or task calls openConnection before its queries and
 * closeConnection in a finally block, so any code that runs between those two calls shares the
 * same connection. The instance fields playerNameStats, opped and banned are overwritten by
 * whichever event ran last. Rows are matched on the player column against the player's name; the
 * configured table name is spliced into each SQL string, while values are bound as parameters.
 */
package sytaRix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The plugin instance is also its own event listener; onEnable registers it with the plugin
 * manager.
 */
public class Main extends JavaPlugin implements Listener {

	/**
	 * Replaced on every openConnection call and closed but not cleared by closeConnection, so it
	 * may hold a closed connection between handlers.
	 */
	private static Connection connection; 
	public Player playerName;
	public String playerNameString;
	/**
	 * Set to the event's player by the join, quit and login handlers, so it names whoever
	 * triggered the most recent of those events.
	 */
	public Player playerNameStats;
	public static Main plugin;
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Filled once in onEnable from config.yml; the three log flags are compared with "true" to
	 * decide whether chat messages, stack traces and broadcasts are produced.
	 */
	public static String ChatLog, ErrorLog, InfoLog, Active, URL, MageTag, MySQLHost, MySQLPort, MySQLDatabase, MySQLTable, MySQLUsername, MySQLPassword;
	public String players = "";
	/**
	 * Reset to "false" at the start of each join, then overwritten with the matching row's opped
	 * and banned columns.
	 */
	public String opped = "false";
	public String gloOpped = "false";
	public String banned = "false";
	/**
	 * playersKills is rewritten for each row by getAllScores; playerKD holds the last ratio
	 * computed by getPlayerInformation.
	 */
	public int playersKills = 0;
	public int playerKD = 0;
	
	public void onEnable(){
				
		//Registers events	
		this.getServer().getPluginManager().registerEvents(this, this);

		//grabs data from plugin.YML
		PluginDescriptionFile pdfFile = this.getDescription();
		// With copyDefaults set, keys missing from the user's config.yml are read from the
		// defaults bundled with the plugin.
		this.getConfig().options().copyDefaults(true);

		//Saves the config file to a users system
		saveDefaultConfig();

		//Gets variable data from config.yml
		Active = this.getConfig().getString("Active");
		ChatLog = this.getConfig().getString("ChatLogging");
		ErrorLog = this.getConfig().getString("ErrorLogging");
		InfoLog = this.getConfig().getString("InfoLogging");
		URL = this.getConfig().getString("URL");
		// The tag is the configured text in light purple inside black brackets, followed by a
		// space and RESET so the colour of the next text starts fresh; banners trim the trailing
		// space.
		MageTag = ChatColor.BLACK + "[" + ChatColor.LIGHT_PURPLE + this.getConfig().getString("Tag") + ChatColor.BLACK + "] " + ChatColor.RESET;
		// These five values are joined by openConnection into a JDBC URL and its credentials.
		MySQLHost = this.getConfig().getString("Host");
		MySQLPort = this.getConfig().getString("Port");
		MySQLDatabase = this.getConfig().getString("Database");
		MySQLTable = this.getConfig().getString("Table");
		MySQLUsername = this.getConfig().getString("Username");
		MySQLPassword = this.getConfig().getString("Password");

		//Sends a message to the console log that the plugin has been loaded successfully, or disables it when inactive
		if(Active == "true"){	
			logger.info(MageTag + ChatColor.GREEN + pdfFile.getName() + " has been loaded successfully!");
		}
		else{
			// The plugin is disabled unless Active is "true", and nothing after the disable runs.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		
		// Reached only when the plugin stays enabled, so the repeating sync never starts for an
		// inactive plugin.
		update();
	}

	public void onDisable(){
		
		try{
			// Checks for null and for an already closed connection before closing, because
			// handlers leave the field pointing at their last connection.
			if ((connection != null) && (!connection.isClosed())){
				connection.close();
			}
		}catch (SQLException ex){ 
			if (ErrorLog == "true"){ 
				ex.printStackTrace();
			}
		}
		
		//grabs data from plugin.YML
		PluginDescriptionFile pdfFile = this.getDescription();

		//Sends a message to the console log that the plugin has been unloaded successfully
		logger.info(MageTag + ChatColor.RED + pdfFile.getName() + " has been unloaded successfully!");
	}

	public static synchronized void openConnection(){	
		
		try {
				connection = DriverManager.getConnection ("jdbc:mysql://" + MySQLHost + ":" + MySQLPort + "/" + MySQLDatabase, MySQLUsername, MySQLPassword);
			} catch (Exception ex) {
				if (ErrorLog == "true"){
					ex.printStackTrace();
				}
		}
	}
	
	/**
	 * Any exception is caught, including a failure on a connection that was never opened.
	 */
	public static synchronized void closeConnection(){	
		
		try {
				connection.close();
			} catch (Exception ex) {
				if (ErrorLog == "true"){
					ex.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns true when at least one row has the player's name. It uses the shared connection as
	 * it is, so the caller must already have opened it. Any error returns false, and callers then
	 * treat the player as unregistered.
	 */
	public static synchronized boolean playerDataContainsPlayer(Player player)
	{
		
		try {
				PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
				sql.setString(1, player.getName());
				ResultSet resultSet = sql.executeQuery();
				boolean containsPlayer = resultSet.next();
				
				sql.close();
				resultSet.close();
				return containsPlayer;
			} catch (Exception ex) {
				if (ErrorLog == "true"){
				ex.printStackTrace();
				}
				return false;
		}
	}
	
	/**
	 * Runs after checkPlayerStats for the same player. It decides the join message, adds one to
	 * logins for a registered player, and schedules a kick for anyone without a row.
	 */
	@EventHandler
	public synchronized void onPlayerJoin(PlayerJoinEvent event){

		openConnection();
		try
		{
			// Stays 0 when no logins value is read, so the update writes 1.
			int previousLogins = 0;
			opped = "false";
			banned = "false";
			playerNameStats = event.getPlayer();
			PreparedStatement sql2 = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
			sql2.setString(1, playerNameStats.getName());
			ResultSet resultSet = sql2.executeQuery();

			// When several rows share a name, the values from the last row win.
			while(resultSet.next()){
				opped = resultSet.getString("opped");
				banned = resultSet.getString("banned");
			}
			if(playerDataContainsPlayer(playerNameStats)){
				// An empty join message hides the join, so a registered banned player arrives
				// silently while checkPlayerStats kicks them.
				if(!banned.contains("false")){
					event.setJoinMessage("");
				}
				else{
					// With ChatLog off, the server's own join message is left unchanged.
					if(ChatLog == "true"){
						event.setJoinMessage(MageTag + ChatColor.GREEN + event.getPlayer().getName() + " has joined the game!");
					}
				}
				
				PreparedStatement sql = connection.prepareStatement("SELECT logins FROM `" + MySQLTable + "` WHERE player=?;");
				sql.setString(1, playerNameStats.getName());
				ResultSet resultSet2 = sql.executeQuery();

				while(resultSet2.next()){
					previousLogins = resultSet2.getInt("logins");
				}

				// Read-then-write increment: a stored logins of 4 becomes 5.
				PreparedStatement loginUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET logins=? WHERE player=?;");			
				loginUpdate.setInt(1, previousLogins + 1);
				loginUpdate.setString(2, playerNameStats.getName());
				loginUpdate.executeUpdate();
				loginUpdate.close();

				// These closes are reached only when the player has a row; on the other path the
				// first statement and its result set are not closed here.
				sql2.close();
				sql.close();
				resultSet.close();
				resultSet2.close();
			}
			else{
				if(InfoLog == "true"){
					event.setJoinMessage(MageTag + ChatColor.RED + playerNameStats.getName() + " hasn't registered to play on " + Bukkit.getServerName() + "!");
				}
				else{
					event.setJoinMessage("");
				}

				// The kick waits 20 ticks, one second, so the join has finished. The task reads
				// these final locals, held when it is scheduled, so another join within that
				// second does not change which player it checks.
				final Player playerNameStats = this.playerNameStats;
				// No row was read for an unregistered player, so opped is still the "false" set
				// above and only the player's live op status can spare them.
				final String opped = this.opped;
				this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						playerNameString = playerNameStats.getName();
						if(!playerNameStats.isOp() && !opped.contains("true")){
							// The player is looked up again by name when the task runs, one second
							// after the join.
							Bukkit.getPlayer(playerNameString).kickPlayer(MageTag + ChatColor.RED + "I'm sorry " + playerNameStats.getName() + ", but we noticed your not registered to play on " + Bukkit.getServerName() + "!\n\n Please signup to play at: \n\n" + ChatColor.GOLD + URL);
						}
						else{
							if(ChatLog == "true"){
								playerNameStats.sendMessage(MageTag + ChatColor.GREEN + "Your Op abilities have stopped you from being kicked!"); 
							}
						}	
					}
				}, 20L);
			}
		}catch(Exception ex){
			if (ErrorLog == "true"){
				ex.printStackTrace();
			}
		}finally{
			closeConnection();
		}
	}	
	/**
	 * Adds one to quits, stores the current time as lastseen, and picks the quit message from
	 * ChatLog and the banned column.
	 */
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){

		// A kick fires this while a sync or a command still uses the shared connection, so that
		// connection is put back once this handler's own is closed.
		Connection previous = connection;
		openConnection();
		try
		{
			int previousQuits = 0;
			String banned = "false";

			Calendar calendar = Calendar.getInstance();
			// Timestamp of the moment the quit is handled, in milliseconds since the epoch.
			Timestamp lastSeen = new Timestamp(calendar.getTime().getTime());

			playerNameStats = event.getPlayer();
			PreparedStatement sql2 = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
			sql2.setString(1, playerNameStats.getName());
			ResultSet resultSet2 = sql2.executeQuery();
			
			while(resultSet2.next()){
				banned = resultSet2.getString("banned");
			}
			if(playerDataContainsPlayer(playerNameStats)){
				PreparedStatement sql = connection.prepareStatement("SELECT quits FROM `" + MySQLTable + "` WHERE player=?;");
				sql.setString(1, playerNameStats.getName());
				ResultSet resultSet = sql.executeQuery();
				// The existence check above has already confirmed a row, so the result of next()
				// is not tested.
				resultSet.next();

				previousQuits = resultSet.getInt("quits");

				if(ChatLog == "true"){
					if(banned.contains("false")){
						event.setQuitMessage(MageTag + ChatColor.RED + event.getPlayer().getName() + " has quit the game!");
					}else{
						event.setQuitMessage("");
					}
				}else{
					event.setQuitMessage("");
				}
				// Writes the quit count and last-seen time in one update; for example, quits 9
				// becomes 10.
				PreparedStatement quitUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET quits=?, lastseen=? WHERE player=?;");			
				quitUpdate.setInt(1, previousQuits + 1);
				quitUpdate.setTimestamp(2, lastSeen);
				quitUpdate.setString(3, event.getPlayer().getName());
				quitUpdate.executeUpdate();
				quitUpdate.close();

				sql.close();
				resultSet.close();
			}
			else{
				if(InfoLog == "true"){
					// A player without a row has their leaving announced as a kick, because the
					// join handler kicks unregistered players who are not ops.
					event.setQuitMessage(MageTag + ChatColor.RED + playerNameStats.getName() + " has been kicked from " + Bukkit.getServerName() + "!");
				}
				else{
					event.setQuitMessage("");
				}	
			}
		}catch(Exception ex){
			if (ErrorLog == "true"){
				ex.printStackTrace();
			}
		}finally{
			closeConnection();
			connection = previous;
		}
	}
	
	/**
	 * Dispatches on the label with three separate checks and answers only player senders. The
	 * console gets a log line instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// Console and other non-player senders become null here and fall through to the log
		// message below.
		Player player = sender instanceof Player ? (Player)sender : null;
		try
		{			
			if(player != null && player.getType() == EntityType.PLAYER)
			{	
				if(commandLabel.equalsIgnoreCase("getplayer")){
					if(args.length == 1){	
						getPlayerInformation(args[0], sender);
					}
					else{
						player.sendMessage(ChatColor.RED + "Sorry but this is not a valid statement!\n" + "Usage: /getplayer {playername}");
					}
				}
				if(commandLabel.equalsIgnoreCase("topplayers")){
					if(args.length == 0){	
						getAllScores(sender);
					}
					else{
						player.sendMessage(ChatColor.RED + "Sorry but this is not a valid statement!\n" + "Usage: /topplayers");
					}
				}
				if(commandLabel.equalsIgnoreCase("telloff")){
					// A player may warn others with either the wildcard node, the warn node, or op
					// status.
					if(player.hasPermission("sytarix.general.*") || player.hasPermission("sytarix.general.warn") || player.isOp()){
						if(args.length == 1){	
							// Substring test: a sender named "Bob" cannot warn "Bobby" either.
							if(!args[0].contains(sender.getName())){
								telloff(args[0], sender);
							}else{
								sender.sendMessage(MageTag + ChatColor.RED + "You can't issue a warning to yourself!");
							}

						}
						else{
							player.sendMessage(ChatColor.RED + "Sorry but this is not a valid statement!\n" + "Usage: /telloff {player}");
						}
					}
					else{
						player.sendMessage(MageTag + ChatColor.RED + "Sorry you don't have permission for that command!");
					}
				}				
			}
			else{
				logger.info(ChatColor.RED + "Commands can only be used in game!");
			}
		}	
		catch (Exception ex) {
			if ((ErrorLog == "true")){ 
				ex.printStackTrace(); 
			}
		}
		// The commands print their own usage on a wrong call, so true keeps Bukkit from also printing
		// the usage text from plugin.yml.
		return true;
	}
	
	/**
	 * Looks up one row by exact name and sends a formatted card to the sender. With no match, the
	 * card shows an empty name, zero kills and deaths, and empty logins and quits.
	 */
	public void getPlayerInformation(String playerString, CommandSender sender){

		openConnection();
		String player = "";
		int playerKills = 0;
		int playerDeaths = 0;
		String playerLogins = "";
		String playerQuits = "";

		try {		     
			PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
			sql.setString(1, playerString);
			ResultSet resultSet = sql.executeQuery();

			if (resultSet.next()){
				player = resultSet.getString("player");
				playerKills = resultSet.getInt("kills");
				playerDeaths = resultSet.getInt("deaths");
				// Logins and quits are read as strings because they are only displayed.
				playerLogins = resultSet.getString("logins");
				
				playerQuits = resultSet.getString("quits");
			}
			// Integer division: 7 kills and 2 deaths give 3; with no deaths the value is the kill
			// count, and with no kills it is 0.
			if(playerKills != 0 && playerDeaths != 0){
				playerKD = playerKills/playerDeaths;	
			}else if(playerKills != 0){
				playerKD = playerKills;
			}else{
				playerKD = 0;
			}
			String reply = ChatColor.BOLD + "==========" + MageTag.trim() + "==========" + "\n" + ChatColor.BOLD + ChatColor.BLUE + "Player: " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + player + ChatColor.BOLD + ChatColor.BLUE + "\nKills:  " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playerKills + ChatColor.BOLD + ChatColor.BLUE + "\nDeaths: " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playerDeaths + ChatColor.BOLD + ChatColor.BLUE + "\nK/D:    " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playerKD + ChatColor.BOLD + ChatColor.BLUE + "\nLogins: " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playerLogins + ChatColor.BOLD + ChatColor.BLUE + "\nQuits:  " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playerQuits + ChatColor.RESET + ChatColor.BOLD + "\n==========" + MageTag.trim() + "==========";
			sender.sendMessage(reply);
			sql.close();
			resultSet.close();
		} catch (Exception ex) {
			if ((ErrorLog == "true")){ 
				ex.printStackTrace(); 
			} 
				
		}finally{
			closeConnection();
		}
	}	
	/**
	 * Counts a death for the victim and a kill for the killer in two independent blocks, so a
	 * failure while counting the death still lets the kill be counted.
	 */
	@EventHandler
	public void onKill(PlayerDeathEvent event){

		try{
			openConnection();
			String killed = event.getEntity().getName();
			// getKiller() returns null when the death was not caused by a player. The resulting
			// exception reaches the outer catch, so no death or kill is counted, and the
			// connection is closed there.
			String killer = event.getEntity().getKiller().getName();
			// Holds the victim's line, which becomes the prefix of the killer's line in the single
			// death message.
			String message = "";
			try {		     
				int previousDeaths = 0;

				PreparedStatement sql = connection.prepareStatement("SELECT deaths FROM `" + MySQLTable + "` WHERE player=?;");
				sql.setString(1, killed);
				ResultSet resultSet = sql.executeQuery();

				// With no row for the victim, the count starts at 0 and the update matches
				// nothing. A victim with 2 deaths is shown as murdered 3 times.
				if(resultSet.next()){
					previousDeaths = resultSet.getInt("deaths");
				}
				// With ChatLog off, message stays empty and the death message below is never set,
				// so the server's default remains.
				if(ChatLog == "true"){
					message = MageTag + ChatColor.RED + killed + " has been murdered, " + ChatColor.ITALIC + (previousDeaths + 1) + ChatColor.RESET + ChatColor.RED + " times!" + "\n" + ChatColor.RESET;
				}
				PreparedStatement deathUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET deaths=? WHERE player=?;");			
				deathUpdate.setInt(1, previousDeaths + 1);
				deathUpdate.setString(2, killed);
				deathUpdate.executeUpdate();
				deathUpdate.close();

				sql.close();
				resultSet.close();

			} catch (Exception ex) {
				if ((ErrorLog == "true")){ 
					ex.printStackTrace(); 
				} 

			}
			try {		     
				int previousKills = 0;

				PreparedStatement sql = connection.prepareStatement("SELECT kills FROM `" + MySQLTable + "` WHERE player=?;");
				sql.setString(1, killer);
				ResultSet resultSet = sql.executeQuery();

				if(resultSet.next()){
					previousKills = resultSet.getInt("kills");
				}
				if(ChatLog == "true"){
					event.setDeathMessage(message + MageTag + ChatColor.RED + killer + " has murdered, " + ChatColor.ITALIC + (previousKills + 1) + ChatColor.RESET + ChatColor.RED + " times!");
				}
				PreparedStatement killUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET kills=? WHERE player=?;");	
				killUpdate.setInt(1, previousKills + 1);
				killUpdate.setString(2, killer);
				killUpdate.executeUpdate();
				killUpdate.close();

				sql.close();
				resultSet.close();

			} catch (Exception ex) {
				if ((ErrorLog == "true")){
					ex.printStackTrace();	
				}
			}finally{
				closeConnection();
			}

		}catch (Exception ex) {
			if ((ErrorLog == "true")){
				ex.printStackTrace();
			}	
			closeConnection();
		}
	}
	/**
	 * Sends a banner listing up to five rows ordered by kills, highest first. An empty table
	 * yields only the two banner lines.
	 */
	public void getAllScores(CommandSender sender){

		openConnection();
		try {		     
			PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` ORDER BY kills DESC LIMIT 5");
			ResultSet resultSet = sql.executeQuery();

			String result = ChatColor.BOLD + "==========" + MageTag.trim() + "==========" + "\n";	

			while(resultSet.next()){
				// Each row overwrites these instance fields before they are appended, so
				// afterwards they hold the last row listed.
				players = resultSet.getString("player");
				playersKills = resultSet.getInt("kills");
				result = result + ChatColor.BOLD + ChatColor.BLUE + "Player: " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + players + ChatColor.BOLD + ChatColor.BLUE + "   Kills: " + ChatColor.RESET + ChatColor.LIGHT_PURPLE + playersKills + "\n";				
			}
			result = result + ChatColor.RESET + ChatColor.BOLD + "==========" + MageTag.trim() + "==========";
			sender.sendMessage(result);

			sql.close();
			resultSet.close();

		}catch(Exception ex){
			if (ErrorLog == "true"){
				ex.printStackTrace();
			}	
		}finally{
			closeConnection();
		}
	}
	/**
	 * Runs at login, before the join handler. It reads the row's opped and banned columns,
	 * schedules a kick for a banned player, and sets the player's op status from the table.
	 */
	@EventHandler
	public void checkPlayerStats(PlayerLoginEvent event) {

		openConnection();
		try
		{
			String opped = "false";
			String banned = "false";
			playerNameStats = event.getPlayer();
			PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
			sql.setString(1, event.getPlayer().getName());
			ResultSet resultSet = sql.executeQuery();

			while(resultSet.next()){
				opped = resultSet.getString("opped");
				banned = resultSet.getString("banned");
			}
			if(InfoLog == "true"){
				// Broadcasts the raw column values, which is useful when checking what the table
				// holds for a player.
				Bukkit.broadcastMessage(ChatColor.ITALIC + "OP? " + opped +" Banned? " + banned);
			}
			// The kick is delayed 20 ticks so it runs after the login has completed and the player
			// can be found by name.
			if(banned.contains("true")){
				// The task kicks the player held here when it is scheduled, whoever logs in next.
				final Player playerNameStats = event.getPlayer();
				this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						Bukkit.getPlayer(playerNameStats.getName()).kickPlayer(MageTag + ChatColor.DARK_RED + "Sorry but you have been banned from this server!");						
						if(InfoLog == "true"){
							Bukkit.broadcastMessage(MageTag + ChatColor.DARK_RED + playerNameStats.getName() + " is banned!");
						}	
					}
				}, 20L);
			}
			else if(banned.contains("false")){
				if(InfoLog == "true"){
					Bukkit.broadcastMessage(MageTag + ChatColor.GREEN + event.getPlayer().getName() + " is not banned!");
				}
			}
			// Op status follows the table at every login. With no row, opped stays "false", so the
			// player is deopped here, and the join handler's later op check sees that.
			if(opped.contains("true")){
				event.getPlayer().setOp(true);
				if(InfoLog == "true"){
					Bukkit.broadcastMessage(MageTag + ChatColor.GREEN + event.getPlayer().getName() + " is an op!");
				}	
			}
			else if (opped.contains("false")){
				event.getPlayer().setOp(false);
			
				if(InfoLog == "true"){
					Bukkit.broadcastMessage(MageTag + ChatColor.DARK_RED + event.getPlayer().getName() + " is not an op!");
				}		
			}
			sql.close();
			resultSet.close();
		}catch(Exception ex){
			if (ErrorLog == "true"){
				ex.printStackTrace();
			}
		}finally{
			closeConnection();
		}
	}
	
	/**
	 * Adds one warning to a registered target and broadcasts the new count. Self-warnings and
	 * warnings aimed at a reserved hard-coded name are refused first.
	 */
	public void telloff(String playerString, CommandSender sender){
		openConnection();
		try
		{
			String player = "";
			int playerWarns = 0;

			// Targets that contain the reserved name are refused: that player gets a self-warning
			// message, and anyone else is kicked and the attempt is broadcast.
			if(playerString.contains("Quorvane")){
				if(sender.getName().contains("Quorvane")){
					sender.sendMessage(MageTag + ChatColor.RED + sender.getName() + ", you can't warn yourself!");
				}
				else{
					Bukkit.getPlayer(sender.getName()).kickPlayer(MageTag + ChatColor.RED + sender.getName() + ", one does not simply warn Quorvane!");
					Bukkit.broadcastMessage(MageTag + ChatColor.RED + sender.getName() + " tried to issue a warning to Quorvane!");
				}
			}
			else if(playerString.contains(sender.getName())){
				sender.sendMessage(MageTag + ChatColor.RED + "You can't issue a warning to yourself!");
			}
			else{
				try {		     
					PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
					sql.setString(1, playerString);
					ResultSet resultSet = sql.executeQuery();

					if(resultSet.next()){
						player = resultSet.getString("player");
						playerWarns = resultSet.getInt("warnings");
					}
					// player keeps its initial empty value when no row matched, which selects the
					// not-registered reply.
					if(player != ""){
						// Shown out of three because the periodic sync bans at three warnings; a
						// target with 1 warning is announced as having 2/3.
						String reply = MageTag + ChatColor.BOLD + ChatColor.RED + player + " has been issued a warning and now has " + (playerWarns + 1) + "/3 warnings!";
						Bukkit.broadcastMessage(reply);				

						PreparedStatement warningUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET warnings=? WHERE player=?;");			
						warningUpdate.setInt(1, playerWarns + 1);
						warningUpdate.setString(2, playerString);
						warningUpdate.executeUpdate();
						warningUpdate.close();
					}
					else{
						sender.sendMessage(MageTag + ChatColor.RED + "I'm sorry but that player hasn't registered to play on " + Bukkit.getServerName() + "!");
					}
					sql.close();
					resultSet.close();
				}catch(Exception ex){
					if (ErrorLog == "true"){
						ex.printStackTrace(); 
					}
				}finally{
					closeConnection();
				}
			}
		}catch (Exception ex) {
			logger.info(ChatColor.RED + "Commands can only be used in game!");
			if ((ErrorLog == "true")){
				ex.printStackTrace();
			}
		}finally{
			closeConnection();
		}
	}
	public void update(){
		//Periodically syncs the ban, warning and op state of online players with the database
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		// Starts immediately and repeats every 300 ticks, which is 15 seconds at 20 ticks per
		// second.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// The connection is opened only when someone is online.
				if(Bukkit.getOnlinePlayers().length > 0){
					try{
						openConnection();
						for (Player player : Bukkit.getOnlinePlayers()) {
							String playerName = player.getName();
							
							String opped = "";
							String banned = "";
							int warnings = 0;
							PreparedStatement sql = connection.prepareStatement("SELECT * FROM `" + MySQLTable + "` WHERE player=?;");
							PreparedStatement banUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET warnings=?, banned=? WHERE player=?;");	
							sql.setString(1, playerName);
							ResultSet resultSet = sql.executeQuery();
							// With no row, opped and banned stay empty and warnings stays 0, so
							// neither the ban branch nor either op branch applies to that player.
							if(resultSet.next()){
								opped = resultSet.getString("opped");
								banned = resultSet.getString("banned");
								warnings = resultSet.getInt("warnings");
							}						

							// Three or more warnings, or a banned value containing "true", gets
							// the player kicked on this pass.
							if(banned.contains("true") || warnings > 2){
								fireWork(player, Color.RED, Color.RED);
								Bukkit.getPlayer(playerName).kickPlayer(MageTag + ChatColor.DARK_RED + "Sorry but you have been banned from this server!");
								if(InfoLog == "true"){
									Bukkit.broadcastMessage(MageTag + ChatColor.DARK_RED + playerName + " is banned!");				
								}
								// Only above three warnings is the row rewritten to banned with
								// warnings reset to 0. From then on the banned flag alone keeps
								// kicking the player. With exactly three, the row is left
								// unchanged.
								if(warnings > 3){
									fireWork(player, Color.RED, Color.RED);
									banUpdate.setInt(1, 0);
									banUpdate.setString(2, "true");
									banUpdate.setString(3, playerName);
									banUpdate.executeUpdate();

									Bukkit.getPlayer(playerName).kickPlayer(MageTag + ChatColor.DARK_RED + "Sorry but you have been banned from this server!");
									banUpdate.close();
								}
							}

							// Op status changes only when the table and the live status differ, so
							// each grant or removal sends its message and firework once.
							if(opped.contains("true") && !player.isOp()){
								fireWork(player, Color.RED, Color.GREEN);
								player.sendMessage(MageTag + ChatColor.GREEN + "Congrats, you're now an op!");
								player.setOp(true);
			
								if(InfoLog == "true"){
									Bukkit.broadcastMessage(MageTag + ChatColor.GREEN + playerName + " is an op!");
								}	
							}
							else if (opped.contains("false") && player.isOp()){
								fireWork(player, Color.GREEN, Color.RED);
								player.sendMessage(MageTag + ChatColor.RED + "I'm sorry but you have been deopped!");
								player.setOp(false);
			
								if(InfoLog == "true"){
									Bukkit.broadcastMessage(MageTag + ChatColor.RED + playerName + " is not an op!");
								}		
							}
						}
					}catch(Exception ex){
						if (ErrorLog == "true"){
							ex.printStackTrace();
						}
					}finally{
						closeConnection();
					}
				}
			}
		},0L, 300L);
	}
	/**
	 * Spawns one burst firework with a trail at the player's location in a scheduled task. It uses
	 * mainCol as its colour and fades to subCol, so a new op sees red fading to green.
	 */
	public void fireWork(final Player player, final Color mainCol, final Color subCol){
		this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				Firework f = player.getWorld().spawn(player.getLocation(), Firework.class);
				FireworkMeta fm = f.getFireworkMeta();

				fm.addEffect(FireworkEffect.builder().flicker(false).trail(true).with(FireworkEffect.Type.BURST).withColor(mainCol).withFade(subCol).build());
				// Power 0 gives the shortest flight.
				fm.setPower(0);
				f.setFireworkMeta(fm);


			}
		}, 0L);
	}
	/**
	 * Sets warnings to 0 and banned to "false" for the player's row, then confirms to the sender.
	 */
	public void resetBan(Player player, CommandSender sender){
		openConnection();
		try
		{
			// Clears the two columns that update() writes when it bans.
			PreparedStatement banUpdate = connection.prepareStatement("UPDATE `" + MySQLTable + "` SET warnings=?, banned=? WHERE player=?;");
			banUpdate.setInt(1, 0);
			banUpdate.setString(2, "false");
			banUpdate.setString(3, player.getName());
			banUpdate.executeUpdate();
			banUpdate.close();

			// Sent whether or not any row matched, because the update count is not checked.
			sender.sendMessage(MageTag + ChatColor.GREEN + player.getName() + "'s ban has been reset!");
		}catch(Exception ex){
			if (ErrorLog == "true"){
				ex.printStackTrace();
			}
		}finally{
			closeConnection();
		}
	}
}
