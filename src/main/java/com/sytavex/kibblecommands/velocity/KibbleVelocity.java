/*
 * Velocity plugin entry point that ties together configuration, the database, cooldown tracking
 * and alias command registration. On proxy initialization it copies a default config if needed,
 * loads it, connects the database, builds the cooldown tracker and registers one AliasCommand per
 * configured alias. Login and disconnect events load and unload each player's cooldowns. The
 * config-backed getters serve both the shared platform interface and the alias commands. database
 * and cooldowns are only assigned during initialization, so the accessors and event handlers rely
 * on that event having run first.
 */
package com.sytavex.kibblecommands.velocity;

import app.alias.AliasCommand;
import app.alias.AliasEntry;
import app.alias.ConfigLoader;
import app.alias.CooldownTracker;
import app.alias.Database;

import com.google.inject.Inject;
import com.sytavex.kibblecommands.common.KibblePlatform;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class KibbleVelocity implements KibblePlatform {

    // ── Fields ───────────────────────────────────────────────────────────────────

    private final ProxyServer        server;
    private final Logger             logger;
    private final Path               dataDirectory;

    /**
     * Created eagerly, but it holds no values until loadConfigValues runs.
     */
    private final ConfigLoader   config  = new ConfigLoader();
    private       Database       database;
    private       CooldownTracker cooldowns;

    /** Track registered alias names so they can be unregistered before re-registering. */
    private final List<String> registeredAliases = new ArrayList<>();

    // ── Constructor ──────────────────────────────────────────────────────────────

    @Inject
    public KibbleVelocity(ProxyServer server, org.slf4j.Logger logger,
                          @DataDirectory Path dataDirectory) {
        this.server        = server;
        this.dataDirectory = dataDirectory;
        // We use JUL internally; ignore the injected SLF4J logger
        this.logger        = Logger.getLogger("KibbleCommands");
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────────

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        // 1. Config
        saveDefaultConfig();
        // Config is loaded before the Database is built, since the database getters this class
        // exposes read their values from config.
        loadConfigValues();

        // 2. Database
        database  = new Database(this);
        database.connect();
        // The tracker is given the database, so it is created only after connect.
        cooldowns = new CooldownTracker(database);

        // 3. Register aliases
        registerVelocityCommands();

        // 4. Load cooldowns for any players already online
        for (Player p : server.getAllPlayers()) {
            // Loads players who are already online at this point; players who join later are
            // loaded in onLogin.
            cooldowns.load(p.getUniqueId());
        }

        logger.info("KibbleCommands for Velocity enabled.");
    }

    private void saveDefaultConfig() {
        File dataDir = dataDirectory.toFile();
        if (!dataDir.exists()) dataDir.mkdirs();
        File dest = new File(dataDir, "config.yml");
        // An existing config is never overwritten. If the bundled resource is missing, nothing is
        // copied; if copying fails, the exception is swallowed.
        if (!dest.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                if (in != null) Files.copy(in, dest.toPath());
            } catch (Exception ignored) {}
        }
    }

    public void loadConfigValues() {
        File configFile = new File(dataDirectory.toFile(), "config.yml");
        // The loader receives both the data-folder file and a fresh stream of the bundled default.
        // The method is public, so it can be called again later.
        config.load(configFile, getClass().getResourceAsStream("/config.yml"));
    }

    private void registerVelocityCommands() {
        // Earlier registrations are cleared first, so this can run again without registering the
        // same name twice.
        unregisterVelocityCommands();
        CommandManager cm = server.getCommandManager();

        for (AliasEntry entry : config.aliases().values()) {
            AliasCommand cmd = new AliasCommand(this, entry);
            // Each alias name becomes its own top-level proxy command, with no extra aliases added
            // to its meta.
            CommandMeta meta = cm.metaBuilder(entry.name()).build();
            cm.register(meta, cmd);
            registeredAliases.add(entry.name());
        }
    }

    private void unregisterVelocityCommands() {
        CommandManager cm = server.getCommandManager();
        for (String name : registeredAliases) {
            cm.unregister(name);
        }
        registeredAliases.clear();
    }

    // ── Player events ────────────────────────────────────────────────────────────

    @Subscribe
    public void onLogin(PostLoginEvent event) {
        cooldowns.load(event.getPlayer().getUniqueId());
    }

    @Subscribe
    public void onQuit(DisconnectEvent event) {
        // Counterpart of onLogin, called with the same UUID when the player disconnects.
        cooldowns.unload(event.getPlayer().getUniqueId());
    }

    // ── KibblePlatform ───────────────────────────────────────────────────────────

    @Override public File          getDataFolder()      { return dataDirectory.toFile(); }
    @Override public Logger        getLogger()          { return logger; }
    /**
     * Builds the task and schedules it right away, with no delay or repeat.
     */
    @Override public void          runAsync(Runnable r) { server.getScheduler().buildTask(this, r).schedule(); }

    @Override public String getDatabaseType()  { return config.databaseType(); }
    @Override public String getDatabaseHost()  { return config.databaseHost(); }
    @Override public int    getDatabasePort()  { return config.databasePort(); }
    @Override public String getDatabaseName()  { return config.databaseName(); }
    @Override public String getDatabaseUser()  { return config.databaseUser(); }
    @Override public String getDatabasePass()  { return config.databasePass(); }

    // ── Accessors ────────────────────────────────────────────────────────────────

    public CooldownTracker getCooldowns()    { return cooldowns; }
    public String          prefix()          { return config.prefix(); }
    public ConfigLoader    getConfigLoader() { return config; }
    public ProxyServer     getServer()       { return server; }
}
