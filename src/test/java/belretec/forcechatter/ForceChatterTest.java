/*
 * Runs the plugin end to end on the stub console server: each test feeds a script of lines and
 * compares all printed output. "Name: text" is that player's chat, other lines are console
 * commands, and "op" gives a player the permissions that player commands check.
 */
package belretec.forcechatter;

import static org.junit.Assert.assertEquals;

import java.io.*;

import org.bukkit.Server;
import org.junit.Test;

public class ForceChatterTest {

	/**
	 * Swaps standard output for a buffer until Server.main reaches the end of the joined input
	 * lines.
	 */
	private static String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
		System.setOut(new PrintStream(bytes));
		try {
			Server.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void reloadKeepsOnlinePlayers() throws Exception {
		// Bob joined before the reload made a new plugin instance, yet he can still be silenced by
		// name afterwards.
		assertEquals("<Bob> hi\nBob is now silenced.\nBob tried to say hey\n",
				run("join Bob", "reload", "Bob: hi", "silence Bob", "Bob: hey"));
	}

	@Test
	public void joinedPlayerChats() throws Exception {
		assertEquals("<Bob> hi\n", run("join Bob", "Bob: hi"));
	}

	@Test
	public void silenceBlocksAndReportsUntilToggled() throws Exception {
		// While silenced, Bob's chat and even his commands are reported to the op instead of run,
		// until a second /silence.
		assertEquals("[Al] Bob is now silenced.\n[Al] Bob tried to say hi\n[Al] Bob tried to say /makesay Al x\n"
				+ "[Al] Bob is now unsilenced.\n<Bob> back\n",
				run("join Bob", "join Al", "op Al", "Al: /silence Bob", "Bob: hi", "Bob: /makesay Al x",
						"Al: /silence Bob", "Bob: back"));
	}

	@Test
	public void makesayForcesChatAndCommands() throws Exception {
		// A forced command runs as non-op Bob, so it is refused; forced chat prints despite the
		// silence.
		assertEquals("Bob is now silenced.\n<Bob> hi there\n[Bob] You lack the permission: forcechatter.silence\n",
				run("join Bob", "silence Bob", "makesay Bob hi there", "makesay Bob /silence Al"));
	}

	@Test
	public void refusals() throws Exception {
		assertEquals("[Al] You lack the permission: forcechatter.makesay\n"
				+ "[Al] You lack the permission: forcechatter.silence\n"
				+ "/makesay <player> <message>\n/silence <player>\n"
				+ "Cannot find player Zed.\nCannot find player Zed.\n"
				+ "That player is protected and cannot be makesay'd.\n"
				+ "That player is protected and cannot be silenced.\n",
				run("join Bob", "join Al", "Al: /makesay Bob hi", "Al: /silence Bob", "makesay Bob", "silence",
						"makesay Zed hi", "silence Zed", "op Bob", "makesay Bob hi", "silence Bob"));
	}
}
