package com.velocitypowered.api.command;

/** Stand-in for the Velocity proxy, which no registry serves. */
public record CommandMeta(String alias) {

    public CommandMeta build() { return this; }
}
