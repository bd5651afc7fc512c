/*
 * Keeps named scripts in a sorted map that is loaded once and written whole after each save or
 * successful removal. Names go through WaypointStore.checkName, so saves and lookups use the
 * trimmed lower-case form. The script text itself is stored exactly as typed.
 */
package dev.solmedex.client;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;

/**
 * Named scripts, kept as typed in a JSON file, read and written as WaypointStore's.
 */
final class MacroStore {
    private static final int MAX_MACROS = 32;
    private static final Type MACROS = new TypeToken<TreeMap<String, String>>() { }.getType();
    private final Path file;
    private final TreeMap<String, String> macros;

    MacroStore(Path file) {
        this.file = file;
        TreeMap<String, String> read = WaypointStore.read(file, MACROS);
        this.macros = read == null ? new TreeMap<>() : read;
    }

    String get(String name) {
        return macros.get(WaypointStore.checkName(name));
    }

    /**
     * Parses the script first, so an invalid one is refused and nothing is saved.
     */
    void put(String name, String script) {
        String normalized = WaypointStore.checkName(name);
        ScriptParser.parse(script);
        // An existing name can always be overwritten; only a new name beyond the 32nd is refused.
        if (!macros.containsKey(normalized) && macros.size() >= MAX_MACROS) {
            throw new IllegalArgumentException("Maximo " + MAX_MACROS + " macros; borra una antes de guardar otra");
        }
        macros.put(normalized, script);
        WaypointStore.write(file, macros);
    }

    List<String> names() {
        return List.copyOf(macros.keySet());
    }

    boolean remove(String name) {
        // Writes only when something was removed, so removing an unknown name leaves the file as
        // it was.
        if (macros.remove(WaypointStore.checkName(name)) == null) {
            return false;
        }
        WaypointStore.write(file, macros);
        return true;
    }
}
