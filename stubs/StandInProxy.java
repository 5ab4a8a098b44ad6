/*
 * Stand-in for the BungeeCord proxy, which is not served here: a plain host that loads the plug-in
 * jars of the folder given at start through the API's own PluginManager and runs typed lines:
 *   join <player> <permission>...   a stand-in player holding exactly those permissions joins
 *   <player>: <command line>        that player runs the command (no leading slash)
 *   end, or the end of input        onDisable on every plug-in
 *   any other line                  the console, holding every permission, runs it
 * Every message a sender receives is printed as "[to <name>] <legacy text>".
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy(new File(args[0]));
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("end")) {
			String[] words = line.trim().split(" +");
			String name = words[0].endsWith(":") ? words[0].substring(0, words[0].length() - 1) : null;
			if (words[0].equals("join") && words.length > 1) {
				proxy.players.put(words[1], sender(ProxiedPlayer.class, words[1], Arrays.asList(words).subList(2, words.length)));
			} else if (proxy.players.containsKey(name)) {
				proxy.pluginManager.dispatchCommand(proxy.players.get(name), line.substring(line.indexOf(':') + 1).trim());
			} else if (!line.trim().isEmpty()) {
				proxy.pluginManager.dispatchCommand(proxy.console, line.trim());
			}
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	/**
	 * A sender that holds the given permissions (all of them when null) and prints what it receives.
	 */
	private static <T extends CommandSender> T sender(Class<T> type, String name, List<String> permissions) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "hasPermission":
				return permissions == null || permissions.contains(args[0]);
			case "sendMessage":
				Object message = args[args.length - 1];
				System.out.println("[to " + name + "] " + (message instanceof String ? message
						: TextComponent.toLegacyText(message instanceof BaseComponent[] ? (BaseComponent[]) message : new BaseComponent[] { (BaseComponent) message })));
				return null;
			default:
				return method.getReturnType() == boolean.class ? false : null;
			}
		}));
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] { ProxyConfig.class },
				(self, method, args) -> method.getReturnType() == boolean.class ? false : null);
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Returns the key itself, unlike BungeeCord, which looks the key up in its message bundle
		// and formats it with args; that is why a refused command prints no_permission.
		return name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Members that no job uses.
	@Override public String getName() { return null; }
	@Override public String getVersion() { return null; }
	/**
	 * Null here, unlike BungeeCord, which returns its console sender; lines typed on the console
	 * go to the private console field instead.
	 */
	@Override public CommandSender getConsole() { return null; }
	/**
	 * Finds no one, even players that have joined, unlike BungeeCord, which looks up connected
	 * players by name; only getPlayers lists them.
	 */
	@Override public ProxiedPlayer getPlayer(String name) { return null; }
	@Override public int getOnlineCount() { return 0; }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	@Override public Map<String, ServerInfo> getServers() { return null; }
	@Override public ServerInfo getServerInfo(String name) { return null; }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	@Override public ReconnectHandler getReconnectHandler() { return null; }
	@Override public void setReconnectHandler(ReconnectHandler handler) { }
	@Override public void stop() { }
	@Override public void stop(String reason) { }
	@Override public void registerChannel(String channel) { }
	@Override public void unregisterChannel(String channel) { }
	@Override public Collection<String> getChannels() { return null; }
	@Override public String getGameVersion() { return null; }
	@Override public int getProtocolVersion() { return 0; }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	/**
	 * Null here, unlike BungeeCord, which returns the task scheduler that plug-ins run their tasks
	 * on.
	 */
	@Override public TaskScheduler getScheduler() { return null; }
	@Override public void broadcast(String message) { }
	@Override public void broadcast(BaseComponent... message) { }
	@Override public void broadcast(BaseComponent message) { }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
	@Override public Title createTitle() { return null; }
	@Override public Unsafe unsafe() { return null; }
}
