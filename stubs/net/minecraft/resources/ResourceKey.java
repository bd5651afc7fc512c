// Stand-in for Minecraft's ResourceKey (not the real game): a typed name such as a dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier id;

    private ResourceKey(Identifier id) {
        this.id = id;
    }

    /**
     * Unlike Minecraft's, takes no registry key.
     */
    public static <T> ResourceKey<T> create(Identifier id) {
        return new ResourceKey<>(id);
    }

    public Identifier identifier() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
