package com.velocitypowered.api.event.proxy;

/** Stand-in for the Velocity proxy, which no registry serves. */
public record ProxyInitializeEvent() {}
