// Stand-in for Minecraft's BlockState (not the real game): a block with its hardness and solidity.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final float hardness;
    private final boolean solid;

    // Made by Block for its default state.
    public BlockState(Block block, float hardness, boolean solid) {
        this.block = block;
        this.hardness = hardness;
        this.solid = solid;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean blocksMotion() {
        return solid;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return hardness;
    }
}
