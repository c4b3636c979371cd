package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

/** Stand-in for the Velocity proxy, which no registry serves. */
public record PostLoginEvent(Player getPlayer) {}
