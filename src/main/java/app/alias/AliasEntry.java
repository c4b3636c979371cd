package app.alias;

import java.util.List;

/** One alias from config.yml: its commands and the rules for running it. */
public record AliasEntry(String name, List<String> commands, String permission, String denyMessage,
                         boolean playerOnly, boolean consoleOnly, int cooldownSeconds,
                         String responseMessage, boolean randomCommand, boolean runAsConsole) {

    public boolean requiresPermission() { return !permission.isEmpty(); }
}
