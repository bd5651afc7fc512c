// Stand-in for Minecraft's Blocks (not the real game): the few blocks of the stand-in flat world.
package net.minecraft.world.level.block;

import java.util.List;

public final class Blocks {
    public static final Block AIR = new Block("air", 0f, false);
    public static final Block STONE = new Block("stone", 1.5f, true);
    public static final Block DIRT = new Block("dirt", 0.5f, true);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6f, true);
    public static final Block BEDROCK = new Block("bedrock", -1f, true);
    public static final Block LAVA = new Block("lava", 100f, false);
    public static final Block FIRE = new Block("fire", 0f, false);

    private static final List<Block> ALL = List.of(AIR, STONE, DIRT, GRASS_BLOCK, BEDROCK, LAVA, FIRE);

    private Blocks() {
    }

    public static Block byId(String id) {
        for (Block block : ALL) {
            if (block.getId().equals(id)) {
                return block;
            }
        }
        // An unknown id gives null in this stub, unlike Minecraft's block registry, which falls
        // back to air.
        return null;
    }
}
