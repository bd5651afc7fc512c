// Stand-in for Minecraft's Identifier (not the real game): a "namespace:path" name.
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Accepts any strings, unlike Minecraft, which throws on invalid namespace or path characters.
     */
    public static Identifier fromNamespaceAndPath(String ns, String path) {
        return new Identifier(ns, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
