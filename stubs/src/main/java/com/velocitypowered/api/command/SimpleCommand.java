package com.velocitypowered.api.command;

/** Stand-in for the Velocity proxy, which no registry serves. */
public interface SimpleCommand {

    void execute(Invocation invocation);

    record Invocation(CommandSource source, String[] arguments) {}
}
