/*
 * Runs one configured alias when its command is invoked on the proxy. runAlias works through a
 * fixed sequence of checks: the per-alias permission, player-only and console-only rules, the
 * global permission gate, then the cooldown. Any failed check sends a colored message and stops. A
 * call that passes marks the cooldown, may send the response text, then runs the alias's command
 * list or one random entry from it. Placeholders are expanded separately for each command, and
 * "server:" entries connect the player instead of dispatching a command.
 */
package app.alias;

import com.sytavex.kibblecommands.velocity.KibbleVelocity;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * A SimpleCommand wrapper for a single alias entry.
 * Registered with Velocity's CommandManager per alias.
 */
public class AliasCommand implements SimpleCommand {

    private final KibbleVelocity plugin;
    private final AliasEntry entry;
    /**
     * One instance is shared by every alias, and it is only used to pick a single command when
     * randomCommand is set.
     */
    private static final Random random = new Random();

    public AliasCommand(KibbleVelocity plugin, AliasEntry entry) {
        this.plugin = plugin;
        this.entry  = entry;
    }

    /**
     * The alias's own permission is checked before the player/console rules and the global gate,
     * so a sender lacking both permissions sees the alias-specific deny message.
     */
    public void runAlias(Invocation invocation) {
        CommandSource sender = invocation.source();
        String[]      args   = invocation.arguments();

        // ── Sender guards ────────────────────────────────────────────────────────

        if (entry.requiresPermission() && !sender.hasPermission(entry.permission())) {
            send(sender, plugin.prefix() + entry.denyMessage());
            return;
        }

        if (entry.playerOnly() && !(sender instanceof Player)) {
            send(sender, plugin.prefix() + "&cThis command can only be run by a player.");
            return;
        }

        if (entry.consoleOnly() && sender instanceof Player) {
            send(sender, plugin.prefix() + "&cThis command can only be run from the console.");
            return;
        }

        // ── Global permission gate ────────────────────────────────────────────────

        if (plugin.getConfigLoader().requirePermission() && !sender.hasPermission("kibblecommands.use")) {
            send(sender, plugin.prefix() + "&cYou do not have permission to run alias commands.");
            return;
        }

        // ── Cooldown ──────────────────────────────────────────────────────────────

        if (entry.cooldownSeconds() > 0 && sender instanceof Player p) {
            if (!p.hasPermission("kibblecommands.cooldown.bypass")
                    && !p.hasPermission("kibblecommands.cooldown.bypass." + entry.name())) {
                long remaining = plugin.getCooldowns().remainingSeconds(entry.name(), p.getUniqueId(), entry.cooldownSeconds());
                if (remaining > 0) {
                    send(sender, plugin.prefix() + "&cYou must wait &e" + remaining + "s &cbefore doing that again.");
                    return;
                }
            }
        }

        // Touch cooldown timer
        if (entry.cooldownSeconds() > 0 && sender instanceof Player p) {
            plugin.getCooldowns().markUsed(entry.name(), p.getUniqueId());
        }

        // ── Response message ─────────────────────────────────────────────────────

        if (plugin.getConfigLoader().sendResponses() && !entry.responseMessage().isEmpty()) {
            send(sender, expandPlaceholders(sender, entry.responseMessage(), args));
        }

        // ── Execute commands ─────────────────────────────────────────────────────

        List<String> cmds = entry.commands();
        if (entry.randomCommand() && !cmds.isEmpty()) {
            // The list is replaced with a single entry: for three commands, nextInt(3) yields an
            // index from 0 to 2. An empty list skips this step, and the loop below then runs
            // nothing.
            cmds = List.of(cmds.get(random.nextInt(cmds.size())));
        }

        for (String raw : cmds) {
            String processed = expandPlaceholders(sender, raw, args);
            // Lines left empty after expansion are skipped, for example a line that was just
            // "{args}" when no arguments were given.
            if (processed.isBlank()) continue;

            // "server:<name>" — connect the player
            if (processed.toLowerCase(Locale.ROOT).startsWith("server:") && sender instanceof Player p) {
                String target = processed.substring(7).trim();
                Optional<RegisteredServer> serverOpt = plugin.getServer().getServer(target);
                if (serverOpt.isPresent()) {
                    p.createConnectionRequest(serverOpt.get()).fireAndForget();
                } else {
                    send(p, plugin.prefix() + "&cServer &e" + target + " &cnot found.");
                }
                continue;
            }

            // With runAsConsole set, the command runs with the proxy console's permissions instead
            // of the sender's.
            CommandSource executor = entry.runAsConsole()
                    ? plugin.getServer().getConsoleCommandSource()
                    : sender;

            plugin.getServer().getCommandManager().executeAsync(executor, processed);
        }
    }

    // ── Placeholder expansion ────────────────────────────────────────────────────

    private String expandPlaceholders(CommandSource sender,
                                      String raw, String[] args) {
        // For a console sender these defaults stay: name "CONSOLE", with empty uuid and world.
        String playerName = "CONSOLE";
        String uuidStr    = "";
        String worldName  = "";

        if (sender instanceof Player p) {
            playerName = p.getUsername();
            uuidStr    = p.getUniqueId().toString();
            // Use the player's current backend server as a "world" equivalent
            worldName  = p.getCurrentServer()
                    .map(s -> s.getServerInfo().getName())
                    .orElse("");
        }

        String result = raw
                .replace("{alias}",  entry.name())
                .replace("{sender}", playerName)
                .replace("{player}", playerName)
                .replace("{uuid}",   uuidStr)
                .replace("{world}",  worldName)
                .replace("{args}",   String.join(" ", args));

        // Indexes are 1-based: with arguments "a b", "{arg:2}" becomes "b", while "{arg:3}" has no
        // match and stays in the text literally.
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{arg:" + (i + 1) + "}", args[i]);
        }
        return result;
    }

    // ── Utility ──────────────────────────────────────────────────────────────────

    private void send(CommandSource target, String legacyText) {
        // Parses '&' color codes such as "&c", used in both config text and the built-in messages.
        target.sendMessage(LegacyComponentSerializer.legacyAmpersand()
                .deserialize(legacyText));
    }

    @Override
    public void execute(Invocation invocation) {
        runAlias(invocation);
    }
}
