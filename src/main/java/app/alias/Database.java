/*
 * Stores each player's last-use time per alias in a kibble_cooldowns table, on MySQL or a local
 * SQLite file as the platform's settings choose. connect must run first, to open the one shared
 * connection and create the table. After that, load reads on the caller's thread while save writes
 * on the platform's async runner, and failures are logged rather than thrown.
 */
package app.alias;

import com.sytavex.kibblecommands.common.KibblePlatform;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Keeps each player's last use of each alias in SQLite or MySQL. */
public class Database {

    private final KibblePlatform platform;
    private       Connection     connection;

    public Database(KibblePlatform platform) {
        this.platform = platform;
    }

    public void connect() {
        KibblePlatform p     = platform;
        // Any other type, an empty one included, selects SQLite.
        boolean        mysql = p.getDatabaseType().equalsIgnoreCase("mysql");
        try {
            // Registers the driver from the plug-in's own class loader
            Class.forName(mysql ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC");
            connection = DriverManager.getConnection(mysql
                    ? "jdbc:mysql://" + p.getDatabaseHost() + ":" + p.getDatabasePort() + "/" + p.getDatabaseName()
                    : "jdbc:sqlite:" + new File(p.getDataFolder(), "cooldowns.db"), p.getDatabaseUser(), p.getDatabasePass());
            // The (alias, uuid) key lets save's REPLACE overwrite a player's earlier row for that
            // alias rather than add a second one.
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS kibble_cooldowns (alias VARCHAR(64),"
                    + " uuid CHAR(36), last_used BIGINT, PRIMARY KEY (alias, uuid))");
        } catch (Exception e) {
            // On a first connect, connection then stays null, so each later load or save fails
            // inside its own try and only logs a warning.
            p.getLogger().severe("Could not open the database: " + e);
        }
    }

    public Map<String, Long> load(UUID uuid) {
        Map<String, Long> lastUsed = new HashMap<>();
        try (PreparedStatement st = connection.prepareStatement("SELECT alias, last_used FROM kibble_cooldowns WHERE uuid = ?")) {
            st.setString(1, uuid.toString());
            // If an error comes partway through, the rows read so far are still returned.
            for (ResultSet rs = st.executeQuery(); rs.next(); ) lastUsed.put(rs.getString(1), rs.getLong(2));
        } catch (Exception e) {
            platform.getLogger().warning("Could not load cooldowns: " + e);
        }
        return lastUsed;
    }

    public void save(String alias, UUID uuid, long lastUsed) {
        platform.runAsync(() -> {
            try (PreparedStatement st = connection.prepareStatement("REPLACE INTO kibble_cooldowns VALUES (?, ?, ?)")) {
                st.setString(1, alias);
                st.setString(2, uuid.toString());
                st.setLong(3, lastUsed);
                st.executeUpdate();
            } catch (Exception e) {
                platform.getLogger().warning("Could not save a cooldown: " + e);
            }
        });
    }
}
