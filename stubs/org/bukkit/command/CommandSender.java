// Stand-in for the Bukkit API: the console, and the base of a player.
package org.bukkit.command;

public class CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String perm) {
		return true;
	}
}
