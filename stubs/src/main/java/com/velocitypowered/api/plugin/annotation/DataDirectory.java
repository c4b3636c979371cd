package com.velocitypowered.api.plugin.annotation;

/** Stand-in for the Velocity proxy, which no registry serves. */
public @interface DataDirectory {}
