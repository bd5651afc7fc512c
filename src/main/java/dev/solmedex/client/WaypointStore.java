/*
 * Keeps points in a two-level sorted map from scope to name to coordinates. The map is loaded once
 * and written whole by every put or successful remove. MacroStore uses the static checkName, read
 * and write as well, so both files share the name rule, the pretty-printed JSON and the error
 * wrapping.
 */
package dev.solmedex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named points per scope (world or server, and dimension), kept in a JSON file that is read when
 * the store is made and written after every change.
 */
final class WaypointStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Full generic type for Gson, so the nested maps come back as TreeMaps of Waypoint records.
     */
    private static final Type POINTS = new TypeToken<TreeMap<String, TreeMap<String, Waypoint>>>() { }.getType();
    private final Path file;
    private final TreeMap<String, TreeMap<String, Waypoint>> points;

    record Waypoint(double x, double y, double z) {
    }

    WaypointStore(Path file) {
        this.file = file;
        TreeMap<String, TreeMap<String, Waypoint>> read = read(file, POINTS);
        // A null read, such as a missing file, starts an empty map.
        this.points = read == null ? new TreeMap<>() : read;
    }

    /**
     * Trims and lower-cases a point or macro name, so "Casa" and "casa" are one name.
     */
    static String checkName(String name) {
        // Locale.ROOT keeps the lower-casing independent of the user's language. After trimming, "
        // Casa " becomes "casa", while "mi casa" fails the full match because of its space.
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        if (!normalized.matches("[a-z0-9_-]{1,32}")) {
            throw new IllegalArgumentException("Nombre invalido: usa de 1 a 32 letras, numeros, _ o -");
        }
        return normalized;
    }

    Waypoint get(String scope, String name) {
        Map<String, Waypoint> scoped = points.get(scope);
        // For an unknown scope the name is not checked at all, and the result is null.
        return scoped == null ? null : scoped.get(checkName(name));
    }

    void put(String scope, String name, Waypoint point) {
        String normalized = checkName(name);
        // Creates the scope's map on first use; a point with the same name is replaced.
        points.computeIfAbsent(scope, key -> new TreeMap<>()).put(normalized, point);
        write(file, points);
    }

    List<String> names(String scope) {
        Map<String, Waypoint> scoped = points.get(scope);
        // An unmodifiable copy in name order, empty for an unknown scope.
        return scoped == null ? List.of() : List.copyOf(scoped.keySet());
    }

    boolean remove(String scope, String name) {
        // The name is checked before the lookup, so an invalid name throws even for an unknown
        // scope.
        String normalized = checkName(name);
        Map<String, Waypoint> scoped = points.get(scope);
        if (scoped == null || scoped.remove(normalized) == null) {
            return false;
        }
        write(file, points);
        return true;
    }

    /**
     * Null when the file does not exist yet.
     */
    static <T> T read(Path file, Type type) {
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return GSON.fromJson(Files.readString(file), type);
        } catch (IOException | JsonParseException error) {
            // Both a read failure and bad JSON surface as IllegalStateException carrying the path
            // and the cause.
            throw new IllegalStateException("No se pudo leer " + file + ": " + error.getMessage(), error);
        }
    }

    static void write(Path file, Object data) {
        try {
            // Creates missing folders first, then replaces the file's contents with all the data.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
        } catch (IOException error) {
            throw new IllegalStateException("No se pudo guardar " + file + ": " + error.getMessage(), error);
        }
    }
}
