package com.velocitypowered.api.event;

/** Stand-in for the Velocity proxy, which no registry serves. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Subscribe {}
