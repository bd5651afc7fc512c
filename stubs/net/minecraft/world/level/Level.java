// Stand-in for Minecraft's Level (not the real game): a dimension that holds blocks.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only a dimension key here, while Minecraft's Level also reads blocks from loaded chunks.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Identifier.fromNamespaceAndPath("minecraft", "the_nether"));

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
