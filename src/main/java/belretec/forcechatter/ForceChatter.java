/*
 * Bukkit plugin that lets staff force a player to send a chat line or command (/makesay) and
 * toggle a player's silence (/silence), with both refused for players holding the protected
 * permission. State lives in per-player records keyed by name, created on enable and on join.
 * /makesay queues the forced text before making the player chat it; the lowest-priority chat and
 * command-preprocess listeners let the text through once it matches the head of that queue.
 * Otherwise they cancel anything from a silenced player and report it to whoever silenced them.
 */
package belretec.forcechatter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ForceChatter extends JavaPlugin implements Listener {
	
	/**
	 * Keyed by player name and read from the asynchronous chat thread as well as the main thread,
	 * hence the concurrent map; entries are never removed.
	 */
	private Map<String, PlayerData> playerData;
	
	public void onEnable() {
		// The null check keeps existing state if the plugin is enabled again on the same instance.
		if (playerData == null) playerData = new ConcurrentHashMap<String, PlayerData>();
		// Players already online at enable get no join event, so their records are created here.
		for (Player player : getServer().getOnlinePlayers()) {
			if (!playerData.containsKey(player.getName())) playerData.put(player.getName(), new PlayerData());
		}
		this.getServer().getPluginManager().registerEvents(this, this);
	}	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		String pname = event.getPlayer().getName();
		if (!playerData.containsKey(pname)) playerData.put(pname, new PlayerData());
	}
	
	/**
	 * LOWEST runs before other priorities, so later listeners see this cancel decision.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
		String pname = event.getPlayer().getName();
		PlayerData pd = playerData.get(pname);
		// A forced message is let through once; anything else from a silenced player is blocked
		if (pd.toChat.size() > 0 && event.getMessage().equals(pd.toChat.get(0))) {
			pd.toChat.remove(0);
			event.setCancelled(false);
		} else if (pd.isSilenced) {
			// A failure to notify the silencer is ignored so the cancel below still happens.
			try {
				pd.silencedBy.sendMessage(pname + " tried to say " + event.getMessage());
			} catch (Throwable t) {
				
			}
			event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		String pname = event.getPlayer().getName();
		PlayerData pd = playerData.get(pname);
		// Forced text beginning with a slash arrives here rather than as chat, so the same queue
		// rule applies.
		if (pd.toChat.size() > 0 && event.getMessage().equals(pd.toChat.get(0))) {
			pd.toChat.remove(0);
			event.setCancelled(false);
		} else if (pd.isSilenced) {
			try {
				pd.silencedBy.sendMessage(pname + " tried to say " + event.getMessage());
			} catch (Throwable t) {
				
			}
			event.setCancelled(true);
		}
	}
	
	
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("makesay")) {
			// checkPerm returns true when the permission is missing.
			if (checkPerm(sender,"forcechatter.makesay")) return false;
			if (args.length < 2) {
				sender.sendMessage("/makesay <player> <message>");
			} else {
				Player oplayer = getServer().getPlayerExact(args[0]);
				if (oplayer == null) {
					sender.sendMessage("Cannot find player " + args[0] + ".");
					return false;
				} else if (oplayer.hasPermission("forcechatter.protected")) {
					sender.sendMessage("That player is protected and cannot be makesay'd.");
					return false;
				} else {
					String toForce = squishArgs(args,1);
					// Queued before chat() so the listeners find the entry when the forced message
					// fires.
					playerData.get(oplayer.getName()).toChat.add(toForce);
					oplayer.chat(toForce);
					return true;
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("silence")) {
			if (checkPerm(sender,"forcechatter.silence")) return false;
			if (args.length != 1) {
				sender.sendMessage("/silence <player>");
			} else {
				Player oplayer = getServer().getPlayerExact(args[0]);
				if (oplayer == null) {
					sender.sendMessage("Cannot find player " + args[0] + ".");
					return false;
				} else if (oplayer.hasPermission("forcechatter.protected")) {
					sender.sendMessage("That player is protected and cannot be silenced.");
					return false;
				} else {
					PlayerData pd = playerData.get(oplayer.getName());
					// Toggles: a silenced player becomes unsilenced and vice versa.
					boolean toSilence = !pd.isSilenced;
					pd.isSilenced = toSilence;
					// The silencer is stored to receive blocked messages and is cleared on
					// unsilence.
					pd.silencedBy = (toSilence ? sender : null);
					sender.sendMessage(args[0] + " is now " + (toSilence ? "silenced" : "unsilenced") + ".");
					return true;
				}
			}
		}
		return false;
	}
	
	
	
	// Returns true when the sender lacks the permission
	private static boolean checkPerm(CommandSender sender, String perm) {
		if (sender.hasPermission(perm)) return false;
		sender.sendMessage("You lack the permission: " + perm);
		return true;
	}
	
	/**
	 * Joins args from index ipar with single spaces, e.g. ["Bob","hi","there"] at 1 gives "hi
	 * there".
	 */
	private static String squishArgs(String[] args, int ipar) {
		String rs = "";
		for (int i = ipar; i < args.length; i++) {
			rs += args[i] + " ";
		}
		return rs.trim();
	}
	
}
