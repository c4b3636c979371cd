package com.velocitypowered.api.proxy.server;

/** Stand-in for the Velocity proxy, which no registry serves. */
public record RegisteredServer(String getName) {

    public RegisteredServer getServerInfo() { return this; }
}
