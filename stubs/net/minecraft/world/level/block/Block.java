// Stand-in for Minecraft's Block (not the real game): an id, a hardness and whether it is solid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final BlockState state;

    public Block(String id, float hardness, boolean solid) {
        this.id = id;
        this.state = new BlockState(this, hardness, solid);
    }

    public String getId() {
        return id;
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
