/*
 * Runs the built ProxyChat jar inside a separate StandInProxy JVM and checks what its commands
 * print and what they write to chats.yml and config.yml. copyJar puts a fresh jar into a new
 * temporary plugins folder before each test. run() starts the host and waits for the enable line.
 * It then runs an optional action while the host is up, pipes the scripted lines to the host and
 * closes its input. The host stops reading at that point, disables the plug-in and exits, and
 * run() returns everything it printed.
 */
package me.slack8.ProxyChat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts the stand-in host on a plugins folder holding the built jar and types lines into it.
 */
public class ProxyChatIT {

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private Path chats;
	private Path config;

	@Before
	public void copyJar() throws Exception {
		// Takes the first ProxyChat-*.jar under target, so the jar must be built before these
		// tests run; with no match the index throws before any host starts.
		File jar = new File("target").listFiles((dir, name) -> name.matches("ProxyChat-.*\\.jar"))[0];
		Files.copy(jar.toPath(), plugins.getRoot().toPath().resolve(jar.getName()));
		// The plug-in creates these under its own ProxyChat data folder during enable; before the
		// first run() they do not exist.
		chats = plugins.getRoot().toPath().resolve("ProxyChat/chats.yml");
		config = plugins.getRoot().toPath().resolve("ProxyChat/config.yml");
	}

	/** Starts the host, waits for the plug-in to be enabled, runs whileUp, types the lines and returns what was printed. */
	private String run(ThrowingRunnable whileUp, String... lines) throws Throwable {
		// The child reuses the test classpath so it finds StandInProxy and the BungeeCord API;
		// UTF-8 output keeps the § colour codes intact for the UTF-8 reader below, and stderr is
		// inherited so host stack traces show up without filling the stdout pipe.
		Process host = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "StandInProxy", plugins.getRoot().getPath())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream(), UTF_8));
		// Blocks until the host prints this first line, so whileUp only runs once the plug-in is
		// enabled.
		String enabled = out.readLine();
		assertEquals("[ProxyChat] enabled. Contact me if you have any problem.", enabled);
		whileUp.run();
		// Closing the writer ends the host's input, which is what stops its loop and makes it
		// disable the plug-in; without the close, out.lines() would wait forever.
		try (Writer in = new OutputStreamWriter(host.getOutputStream(), UTF_8)) {
			in.write(String.join("\n", lines) + "\n");
		}
		// Lines are joined with \n and no trailing newline, so the last piece is the "[ProxyChat]
		// disabled." line, which the exact comparisons below rely on.
		String printed = out.lines().collect(Collectors.joining("\n"));
		assertEquals(0, host.waitFor());
		return printed;
	}

	private String run(String... lines) throws Throwable {
		return run(() -> { }, lines);
	}

	/** A message as the sender receives it, after the default prefix. */
	private static String to(String name, String text) {
		// For example, to("Steve", "hi") gives "[to Steve] §9[§eProxyChat§9] §7§l> hi", the
		// default config prefix with & codes turned into §; this holds only while the prefix is
		// unedited.
		return "[to " + name + "] §9[§eProxyChat§9] §7§l> " + text;
	}

	private String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), UTF_8);
	}

	@Test
	public void enableWritesDefaultsRegistersCommandsAndKeepsEditedFiles() throws Throwable {
		String out = run("join Alex ProxyChat.use", "ProxyChat", "globalchat", "gchat", "pc", "pchat",
				"ProxyChatAdmin", "pca", "pcadmin", "gchatadmin", "globalchatadmin", "Alex: pca");
		assertEquals("chats:\n- admin\n- founder\n", read(chats));
		assertEquals(12, read(config).split("\n").length);
		assertTrue(read(config).contains("ChatNotRecognized: '%p&6Chat &c%s &6is not recognized'"));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
		// match count: five player-command aliases refuse the console, and five admin aliases
		// print the help.
		assertEquals(5, out.split("You must be a player", -1).length - 1);
		assertEquals(5, out.split("Avaiable commands", -1).length - 1);
		assertTrue(out.contains("[to Alex] no_permission"));

		// The second run on the edited files checks that enabling does not overwrite existing
		// files and that the edited prefix is used in replies.
		Files.write(chats, "chats:\n- staff\n".getBytes(UTF_8));
		String edited = read(config).replace("&9[&eProxyChat&9]", "&9[&eStaff&9]");
		Files.write(config, edited.getBytes(UTF_8));
		out = run("pc");
		assertEquals("chats:\n- staff\n", read(chats));
		assertEquals(edited, read(config));
		assertTrue(out, out.startsWith("[to CONSOLE] §9[§eStaff§9] §7§l> §cYou must be a player"));
	}

	@Test
	public void chatReachesEveryHolderOfTheChatNode() throws Throwable {
		String out = run("join Steve ProxyChat.use proxychat.chat.admin", "join Bob ProxyChat.use proxychat.chat.admin",
				"join Alex ProxyChat.use proxychat.chat.founder", "join Eve proxychat.chat.admin",
				"Steve: gchat ADMIN hi $1 all", "Alex: gchat admin hi", "Steve: gchat admin", "Steve: gchat staff hi",
				"Eve: gchat admin hi", "pc admin hi");
		// The chat name is matched ignoring case (ADMIN), every word is followed by one space, and
		// "$1" comes through literally; Steve and Bob receive it in join order.
		String message = "§0[§cadmin§0] §bSteve §7§l> §ehi $1 all ";
		assertTrue(out, out.contains("[to Steve] " + message + "\n[to Bob] " + message + "\n"));
		assertFalse(out, out.contains("[to Alex] " + message));
		assertTrue(out, out.contains(to("Alex", "§cYou don't have permissions to do that")));
		assertTrue(out, out.contains(to("Steve", "§3Syntax error. Usage: §c/gchat <chat type> <message>")));
		assertTrue(out, out.contains(to("Steve", "§cThis chat is not recognized")));
		assertTrue(out, out.contains("[to Eve] no_permission"));
		assertTrue(out, out.contains(to("CONSOLE", "§cYou must be a player to execute this command")));
	}

	@Test
	public void addStoresTheChatLowerCaseAndUsableAtOnce() throws Throwable {
		// Mods is saved as mods and Steve can use it without a reload; ADMIN clashes with the
		// existing admin, and both "add" with no name and "add a b" get the usage, so only mods is
		// appended.
		String out = run("join Steve ProxyChat.use proxychat.chat.mods", "pca add Mods", "Steve: gchat mods hi",
				"pca add ADMIN", "pca add", "pca add a b");
		assertEquals("chats:\n- admin\n- founder\n- mods\n", read(chats));
		assertTrue(out, out.contains(to("CONSOLE", "§6Chat §cmods §6has been added")));
		assertTrue(out, out.contains("[to Steve] §0[§cmods§0] §bSteve §7§l> §ehi "));
		assertTrue(out, out.contains(to("CONSOLE", "§bThis chat type already exist")));
		assertEquals(2, out.split("Usage: §c/ProxyChatAdmin add <Chat Name>", -1).length - 1);
	}

	@Test
	public void removeDropsTheChatFromFileAndChat() throws Throwable {
		String out = run("join Steve ProxyChat.use proxychat.chat.founder", "pca remove Founder", "Steve: gchat founder hi",
				"pca remove staff", "pca remove", "pca remove a b");
		assertEquals("chats:\n- admin\n", read(chats));
		assertTrue(out, out.contains(to("CONSOLE", "§6You have been eliminated chat §cfounder")));
		assertTrue(out, out.contains(to("Steve", "§cThis chat is not recognized")));
		assertTrue(out, out.contains(to("CONSOLE", "§6Chat §cstaff §6is not recognized")));
		assertEquals(2, out.split("Usage: §c/ProxyChatAdmin remove <chat name>", -1).length - 1);
	}

	@Test
	public void reloadReadsBothFilesAgain() throws Throwable {
		// These edits land after enable has written the defaults but before any command runs, so
		// only "pca reload" can pick them up; the later add then appends to the reloaded list,
		// keeping staff.
		String out = run(() -> {
			Files.write(chats, (read(chats) + "- staff\n").getBytes(UTF_8));
			Files.write(config, read(config).replace("&eProxyChat", "&eStaff").getBytes(UTF_8));
		}, "join Steve ProxyChat.use proxychat.chat.staff", "pca reload", "Steve: gchat staff hi", "pca add vip", "pca reload now");
		assertTrue(out, out.contains("[to CONSOLE] §9[§eStaff§9] §7§l> §aYou have been reload chat and config files"));
		assertTrue(out, out.contains("[to Steve] §0[§cstaff§0] §bSteve §7§l> §ehi "));
		assertTrue(out, out.contains("[to CONSOLE] §9[§eStaff§9] §7§l> §6Chat §cvip §6has been added"));
		assertEquals("chats:\n- admin\n- founder\n- staff\n- vip\n", read(chats));
		assertTrue(out, out.contains("[to CONSOLE] §9[§eStaff§9] §7§l> §3Syntax error. Usage: §c/ProxyChatAdmin reload"));
	}

	@Test
	public void helpListsTheThreeUsages() throws Throwable {
		String help = to("CONSOLE", "§3Invalid syntax. Avaiable commands: \n§c/ProxyChatAdmin add <chat name>\n"
				+ "/ProxyChatAdmin remove <chat name>\n/ProxyChatAdmin reload\n");
		// "pca Add" gets the full help, while "pca add" gets the add usage, so subcommand names
		// are matched with their case.
		assertEquals(help + help + "[ProxyChat] disabled.", run("pca", "pca Add"));
	}

	@Test
	public void disablePrintsOnEnd() throws Throwable {
		// "end" stops the host before "pca" is read, so only the disable line is printed.
		assertEquals("[ProxyChat] disabled.", run("end", "pca"));
	}
}
