// Stand-in for a Bukkit server, run from a console.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final CommandSender console = new CommandSender();
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.enable();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			try {
				server.console(in.nextLine());
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	private void enable() throws Exception {
		listeners.clear();
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		plugin.init(this);
		plugin.onEnable();
	}

	private void console(String line) throws Exception {
		String[] words = line.split(" ", 2);
		if (words[0].equals("join")) {
			Player player = new Player(this, words[1]);
			players.put(words[1], player);
			fire(new PlayerJoinEvent(player));
		} else if (words[0].equals("op")) {
			ops.add(words[1]);
		} else if (line.equals("reload")) {
			enable();
		} else if (words[0].endsWith(":")) {
			getPlayerExact(words[0].substring(0, words[0].length() - 1)).chat(words[1]);
		} else {
			command(console, line);
		}
	}

	private void command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		if (((Map<?, ?>) yml.get("commands")).containsKey(words[0])) {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			System.out.println("Unknown command: " + line);
		}
	}

	private boolean fire(PlayerEvent event) {
		// Only two priorities run here, LOWEST then NORMAL, while Bukkit also has LOW, HIGH,
		// HIGHEST and MONITOR.
		for (EventPriority priority : EventPriority.values()) {
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					EventHandler handler = method.getAnnotation(EventHandler.class);
					if (handler != null && handler.priority() == priority && method.getParameterTypes()[0].isInstance(event)) {
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							System.out.println(e.getCause());
						}
					}
				}
			}
		}
		return event.isCancelled();
	}

	public void chat(Player player, String text) {
		if (text.startsWith("/")) {
			if (!fire(new PlayerCommandPreprocessEvent(player, text))) command(player, text.substring(1));
		} else if (!fire(new AsyncPlayerChatEvent(player, text))) {
			System.out.println("<" + player.getName() + "> " + text);
		}
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	/**
	 * Returns the server itself, unlike Bukkit, whose plugin manager is a separate object;
	 * registerEvents here ignores its plugin argument.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}
}
