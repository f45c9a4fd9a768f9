// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Server server;
	private final String name;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Permission here is only op status, with no per-permission grants.
	 */
	public boolean hasPermission(String perm) {
		return server.isOp(name);
	}

	public void chat(String text) {
		server.chat(this, text);
	}
}
