// Stand-in for Minecraft's MultiPlayerGameMode (not the real game): breaking blocks by hardness in ticks.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MultiPlayerGameMode {
    private final Minecraft client;
    private BlockPos destroyPos;
    private int progress;
    private boolean destroying;

    public MultiPlayerGameMode(Minecraft client) {
        this.client = client;
    }

    /** Starts breaking pos (progress restarts); a block with hardness 0 breaks at once. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        BlockState state = client.level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        destroyPos = pos;
        progress = 0;
        destroying = true;
        if (state.getDestroySpeed(client.level, pos) == 0) {
            breakBlock(state);
        }
        return true;
    }

    /** One tick of breaking: ceil(hardness * 10) ticks break the block; negative hardness never does. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!destroying || !pos.equals(destroyPos)) {
            return startDestroyBlock(pos, face);
        }
        BlockState state = client.level.getBlockState(pos);
        if (state.isAir()) {
            destroying = false;
            return false;
        }
        float hardness = state.getDestroySpeed(client.level, pos);
        if (hardness < 0) {
            return true;
        }
        progress++;
        // A fixed tick count, tools and effects ignored, unlike the game's tool-speed formula:
        // hardness 1.5 breaks the block on the 15th tick.
        if (progress >= (int) Math.ceil(hardness * 10 - 1e-4)) {
            breakBlock(state);
        }
        return true;
    }

    public void stopDestroyBlock() {
        destroying = false;
        progress = 0;
    }

    public boolean isDestroying() {
        return destroying;
    }

    private void breakBlock(BlockState state) {
        client.level.setBlock(destroyPos, Blocks.AIR.defaultBlockState());
        Main.print("[juego] Bloque roto: " + state.getBlock().getId() + " en " + destroyPos);
        destroying = false;
        progress = 0;
    }
}
