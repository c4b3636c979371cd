package com.sytavex.kibblecommands.common;

import java.io.File;
import java.util.logging.Logger;

/** What the shared code needs from the proxy: data folder, logger, async tasks and database settings. */
public interface KibblePlatform {

    File   getDataFolder();
    Logger getLogger();
    void   runAsync(Runnable r);

    String getDatabaseType();
    String getDatabaseHost();
    int    getDatabasePort();
    String getDatabaseName();
    String getDatabaseUser();
    String getDatabasePass();
}
