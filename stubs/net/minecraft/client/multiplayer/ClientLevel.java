// Stand-in for Minecraft's ClientLevel (not the real game): a flat world with changes kept in a map.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<BlockPos, BlockState> changes = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changes.get(pos);
        if (changed != null) {
            return changed;
        }
        // Fixed layers instead of the game's loaded chunks: grass at 63, stone down to -63,
        // bedrock at -64, air elsewhere.
        int y = pos.getY();
        if (y == 63) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        if (y < 63 && y > -64) {
            return Blocks.STONE.defaultBlockState();
        }
        return y == -64 ? Blocks.BEDROCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        changes.put(pos, state);
    }
}
