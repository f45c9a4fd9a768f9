/*
 * Holds one player's silence flag, its silencer, and queued forced messages awaiting pass-through.
 */
package belretec.forcechatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public class PlayerData {

	public CommandSender silencedBy = null;
	public boolean isSilenced = false;
	public List<String> toChat = new CopyOnWriteArrayList<String>();
	
}
