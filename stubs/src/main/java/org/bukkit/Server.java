/*
 * Where Bukkit's Server is an interface that the running server implements, this class is the
 * server itself. Its constructor registers it with Bukkit, reads plugin.yml for the commands and
 * the main class, and enables that class. Tasks queued by the plug-in run after each handled line
 * rather than on ticks. Only the console and the names given to the op command count as operators,
 * and stop only disables the plug-in.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server: it loads the plug-in that plugin.yml on the class path names, enables it
 * and reads its console from standard input, a line at a time:
 * "join NAME", "NAME: TEXT" (chat, or a command when TEXT starts with /), "stop", or a console command.
 * As in Bukkit, chat is handed to the plug-in off the server's thread, and commands run only on it.
 */
public class Server {

    private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Set<String> operators = new HashSet<String>();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Thread thread = Thread.currentThread();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
        for (Map.Entry<String, Map<String, String>> entry : declared.entrySet()) {
            commands.put(entry.getKey(), new Command(entry.getValue().get("usage")));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, Logger.getLogger((String) description.get("name")));
        pluginManager.add((String) description.get("name"), plugin);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.equals("stop")) {
            server.handle(line);
        }
        server.stop();
    }

    /**
     * Takes one console line, then runs the tasks that are due; an exception from it is printed and the console goes on.
     */
    public void handle(String line) {
        Matcher chat = CHAT.matcher(line);
        try {
            if (line.startsWith("join ")) {
                pluginManager.callEvent(new PlayerJoinEvent(players.computeIfAbsent(line.substring(5), Player::new)));
            } else if (chat.matches()) {
                chat(chat.group(1), chat.group(2));
            } else {
                dispatchCommand(console, line);
            }
            scheduler.runDue();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    private void chat(String name, String text) {
        Player player = players.get(name);
        if (player == null) {
            System.out.println("[server] " + name + " is not on the server");
        } else if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
            if (!event.isCancelled()) {
                System.out.println("<" + name + "> " + text);
            }
        }
    }

    /**
     * Disables the plug-in.
     */
    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("A command was dispatched off the server's thread: " + commandLine);
        }
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = commands.get(words[0].toLowerCase());
        if (command != null) {
            command.execute(sender, words[0], args);
        } else if (words[0].equalsIgnoreCase("op") && args.length == 1) {
            op(sender, args[0]);
        } else {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return true;
    }

    private void op(CommandSender sender, String name) {
        if (isOp(sender)) {
            operators.add(name);
            System.out.println("[server] " + sender.getName() + " made " + name + " an operator");
        } else {
            sender.sendMessage("You do not have permission to perform this command.");
        }
    }

    public boolean isOp(CommandSender sender) {
        return sender == console || operators.contains(sender.getName());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
