package com.velocitypowered.api.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Velocity proxy, which no registry serves. */
public class CommandManager {

    private final Map<String, SimpleCommand> commands = new HashMap<>();

    public CommandMeta metaBuilder(String alias)                   { return new CommandMeta(alias); }
    public void        register(CommandMeta meta, SimpleCommand c) { commands.put(meta.alias(), c); }
    public void        unregister(String alias)                    { commands.remove(alias); }

    public void executeAsync(CommandSource source, String line) {
        String[]      words   = line.trim().split("\\s+");
        SimpleCommand command = commands.get(words[0]);
        // Unregistered commands are printed as run; Velocity's executeAsync returns a future
        // saying whether one ran.
        if (command == null) System.out.println(source.name + " runs: " + line);
        else command.execute(new SimpleCommand.Invocation(source, Arrays.copyOfRange(words, 1, words.length)));
    }
}
