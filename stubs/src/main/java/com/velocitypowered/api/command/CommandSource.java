package com.velocitypowered.api.command;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Stand-in for the Velocity proxy, which no registry serves. */
public class CommandSource {

    protected final String      name;
    private   final Set<String> permissions; // null: every permission

    public CommandSource(String name, Set<String> permissions) {
        this.name        = name;
        this.permissions = permissions;
    }

    public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }

    public void sendMessage(Component message) {
        // Prints plain text to standard output rather than delivering the component.
        System.out.println(name + "> " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
