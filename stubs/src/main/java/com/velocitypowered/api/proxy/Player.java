package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the Velocity proxy, which no registry serves. */
public class Player extends CommandSource {

    private RegisteredServer server;

    public Player(String name, Set<String> permissions) { super(name, permissions); }

    /**
     * Derived from the name alone, unlike Velocity, which gives the account's UUID.
     */
    public UUID                       getUniqueId()      { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public String                     getUsername()      { return name; }
    public Optional<RegisteredServer> getCurrentServer() { return Optional.ofNullable(server); }

    public Request createConnectionRequest(RegisteredServer target) {
        return () -> System.out.println(name + " moves to " + (server = target).getName());
    }

    public interface Request { void fireAndForget(); }
}
