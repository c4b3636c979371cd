package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.slf4j.helpers.NOPLogger;

/** Stand-in for the Velocity proxy, which no registry serves. Its main starts plugins/*.jar, then reads console lines. */
public class ProxyServer {

    private final List<String>        servers;
    private final Map<String, Player> players   = new HashMap<>();
    private final List<Object>        plugins   = new ArrayList<>();
    private final CommandSource       console   = new CommandSource("CONSOLE", null);
    private final CommandManager      commands  = new CommandManager();
    private final Scheduler           scheduler = new Scheduler();

    public ProxyServer(String... servers) {
        this.servers = List.of(servers);
    }

    public Optional<RegisteredServer> getServer(String name)    { return servers.contains(name) ? Optional.of(new RegisteredServer(name)) : Optional.empty(); }
    public CommandSource              getConsoleCommandSource() { return console; }
    public CommandManager             getCommandManager()       { return commands; }
    public Collection<Player>         getAllPlayers()           { return players.values(); }
    public Scheduler                  getScheduler()            { return scheduler; }

    public static void main(String[] args) throws Exception {
        ProxyServer proxy = new ProxyServer(args);
        for (Path jar : Files.newDirectoryStream(Path.of("plugins"), "*.jar")) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, ProxyServer.class.getClassLoader());
            String         json   = new String(loader.findResource("velocity-plugin.json").openStream().readAllBytes());
            String         field  = "(?s).*\"%s\"\\s*:\\s*\"([^\"]+)\".*";
            proxy.start(loader.loadClass(json.replaceAll(field.formatted("main"), "$1"))
                    .getConstructor(ProxyServer.class, org.slf4j.Logger.class, Path.class)
                    .newInstance(proxy, NOPLogger.NOP_LOGGER, Path.of("plugins", json.replaceAll(field.formatted("id"), "$1"))));
        }
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine().trim();
            if (!line.isEmpty()) proxy.handle(line);
        }
        proxy.scheduler.shutdown();
        System.exit(0);
    }

    /**
     * Only the plugin being started receives ProxyInitializeEvent, and it gets it at once, where
     * Velocity fires it to all loaded plugins.
     */
    public void start(Object plugin) throws Exception {
        plugins.add(plugin);
        fire(List.of(plugin), new ProxyInitializeEvent());
    }

    /**
     * Takes login NAME PERMISSIONS..., quit NAME, as NAME COMMAND, or else a console command;
     * Velocity's ProxyServer has no such method.
     */
    public void handle(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "login" -> {
                players.put(words[1], new Player(words[1], new HashSet<>(List.of(words).subList(2, words.length))));
                fire(plugins, new PostLoginEvent(players.get(words[1])));
            }
            case "quit"  -> fire(plugins, new DisconnectEvent(players.remove(words[1])));
            case "as"    -> commands.executeAsync(players.get(words[1]), line.split("\\s+", 3)[2]);
            default      -> commands.executeAsync(console, line);
        }
    }

    private static void fire(List<Object> targets, Object event) throws Exception {
        for (Object plugin : targets) {
            for (Method method : plugin.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(plugin, event);
                }
            }
        }
    }
}
