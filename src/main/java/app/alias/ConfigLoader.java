/*
 * Parses the user's config.yml and the bundled defaults into SnakeYAML trees, then answers typed
 * lookups by dotted path. Each lookup uses the file's value unless it is missing or null, and
 * otherwise the defaults' value. The getters turn a missing or wrongly typed value into an empty
 * string, false or 0, and aliases builds one AliasEntry per key under aliases, in YAML order.
 */
package app.alias;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Reads config.yml; a key that it lacks takes the bundled config.yml's value. */
public class ConfigLoader {

    private Object file;
    private Object defaults;

    public void load(File configFile, InputStream defaultsIn) {
        // Cleared first so that a reload with an unreadable config.yml can't keep the earlier
        // file's values; the defaults are parsed before it, so they survive that failure.
        file = null;
        try (defaultsIn) {
            defaults = new Yaml().load(defaultsIn);
            file     = new Yaml().load(Files.readString(configFile.toPath()));
        } catch (Exception e) {
            // a missing or unreadable file leaves the defaults
        }
    }

    private Object get(String path) {
        Object value = find(file, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        // A step that meets a non-map gives null, so database.port on a tree where database is a
        // string yields null rather than an error.
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> map ? map.get(key) : null;
        return node;
    }

    private static String  text(Object value)   { return value == null ? "" : String.valueOf(value); }
    private static boolean flag(Object value)   { return Boolean.TRUE.equals(value); }
    /**
     * Decimals are truncated, so 30.9 gives 30; a quoted "30" is a string and gives 0.
     */
    private static int     number(Object value) { return value instanceof Number n ? n.intValue() : 0; }

    public Map<String, AliasEntry> aliases() {
        Map<String, AliasEntry> aliases = new LinkedHashMap<>();
        if (get("aliases") instanceof Map<?, ?> map) map.forEach((key, value) -> {
            // An alias whose body is null or a scalar is treated as an empty map, so it gets no
            // commands and every default.
            Map<?, ?> a    = value instanceof Map<?, ?> m ? m : Map.of();
            String    name = key.toString(), deny = text(a.get("deny-message"));
            aliases.put(name, new AliasEntry(name,
                    a.get("commands") instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(),
                    text(a.get("permission")), deny.isEmpty() ? "&cYou do not have permission to do that." : deny,
                    flag(a.get("player-only")), flag(a.get("console-only")), number(a.get("cooldown")),
                    text(a.get("response")), flag(a.get("random")), flag(a.get("run-as-console"))));
        });
        return aliases;
    }

    public String  prefix()            { return text(get("prefix")); }
    public boolean requirePermission() { return flag(get("require-permission")); }
    public boolean sendResponses()     { return flag(get("send-responses")); }
    public String  databaseType()      { return text(get("database.type")); }
    public String  databaseHost()      { return text(get("database.host")); }
    public int     databasePort()      { return number(get("database.port")); }
    public String  databaseName()      { return text(get("database.name")); }
    public String  databaseUser()      { return text(get("database.user")); }
    public String  databasePass()      { return text(get("database.password")); }
}
