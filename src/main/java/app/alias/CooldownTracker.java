package app.alias;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Online players' last use of each alias, kept in memory and saved to the database. */
public class CooldownTracker {

    private final Database                     database;
    private final Map<UUID, Map<String, Long>> lastUsed = new ConcurrentHashMap<>();

    public CooldownTracker(Database database) {
        this.database = database;
    }

    /** Whole seconds left, rounded up; 0 when the alias may be used. */
    public long remainingSeconds(String alias, UUID uuid, long seconds) {
        Long used = lastUsed.getOrDefault(uuid, Map.of()).get(alias);
        long left = used == null ? 0 : used + seconds * 1000 - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    public void markUsed(String alias, UUID uuid) {
        long now = System.currentTimeMillis();
        lastUsed.computeIfAbsent(uuid, u -> new ConcurrentHashMap<>()).put(alias, now);
        database.save(alias, uuid, now);
    }

    public void load(UUID uuid)   { lastUsed.put(uuid, new ConcurrentHashMap<>(database.load(uuid))); }
    public void unload(UUID uuid) { lastUsed.remove(uuid); }
}
