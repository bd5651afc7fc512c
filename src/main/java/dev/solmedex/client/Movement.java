/*
 * Called each tick by a walking task. It turns the player toward the target in the horizontal
 * plane and checks the foot-level block just ahead. Then it either holds forward, with jump when
 * that block is solid, or lifts every control and returns the hazard.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Straight-line walking: faces the target, holds forward, and jumps a one-block step. It looks at
 * the block ahead before each step and stops before danger.
 */
final class Movement {
    /**
     * How far ahead of the feet the next block is looked at, in blocks.
     */
    private static final double LOOK_AHEAD = 0.8;
    /**
     * Ground within four blocks under the block ahead is accepted, which means a drop of at most
     * three.
     */
    private static final int MAX_DROP = 3;

    private Movement() {
    }

    /**
     * Returns null while the way is safe, else the hazard, with the controls already released.
     */
    static String walkToward(Minecraft client, double x, double y, double z) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        double dx = x - player.getX();
        double dz = z - player.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        // The 1e-6 floor avoids dividing by zero on top of the target. ahead shrinks to the
        // remaining distance, so the check never looks past the target.
        double length = Math.max(Math.sqrt(dx * dx + dz * dz), 1e-6);
        double ahead = Math.min(LOOK_AHEAD, length);
        BlockPos feet = BlockPos.containing(player.getX() + dx / length * ahead, player.getY(),
                player.getZ() + dz / length * ahead);
        String danger = danger(level, feet);
        if (danger != null) {
            BotController.releaseControls(client);
            return danger;
        }
        client.options.keyUp.setDown(true);
        // Jump is held exactly while the block ahead blocks motion. danger has already refused a
        // two-high wall, so this is a one-block step.
        client.options.keyJump.setDown(level.getBlockState(feet).blocksMotion());
        return null;
    }

    private static String danger(ClientLevel level, BlockPos feet) {
        BlockState atFeet = level.getBlockState(feet);
        if (hot(atFeet) || hot(level.getBlockState(feet.below()))) {
            return "Terreno peligroso adelante (lava o fuego)";
        }
        if (atFeet.blocksMotion() && level.getBlockState(feet.above()).blocksMotion()) {
            return "Obstaculo adelante: una pared de dos bloques";
        }
        if (!atFeet.blocksMotion()) {
            BlockPos below = feet.below();
            // Checks from feet.below() down to four blocks under feet; the first solid block makes
            // the way safe.
            for (int depth = 0; depth <= MAX_DROP; depth++, below = below.below()) {
                if (level.getBlockState(below).blocksMotion()) {
                    return null;
                }
            }
            return "Caida de mas de " + MAX_DROP + " bloques adelante";
        }
        return null;
    }

    private static boolean hot(BlockState state) {
        return state.is(Blocks.LAVA) || state.is(Blocks.FIRE);
    }
}
