/*
 * Ticked until the block at pos is air. Each tick checks reach, breakability and a tick limit,
 * turns the player toward the block centre, then starts or continues mining the face nearest the
 * player. A block that is already air succeeds without touching anything. stop ends an unfinished
 * break.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Faces one block and breaks it through the game mode, as holding attack on it would.
 */
final class MineTask implements BotTask {
    private static final double REACH = 4.5;
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int TIMEOUT_TICKS = 600;
    private final BlockPos pos;
    /**
     * Set once startDestroyBlock has been sent, so later ticks continue the break instead of
     * restarting it; stop reads it too.
     */
    private boolean breaking;
    private int ticks;
    private String failureReason = "";

    MineTask(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null || client.gameMode == null) {
            failureReason = "No hay un jugador activo";
            return TaskResult.FAILED;
        }
        BlockState state = client.level.getBlockState(pos);
        if (state.isAir()) {
            return TaskResult.SUCCESS;
        }
        // Offset from the player to the block centre, using the feet for x and z and the eye
        // height for y.
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > REACH) {
            failureReason = "El bloque esta fuera de alcance";
            return TaskResult.FAILED;
        }
        // A negative destroy speed marks blocks that can never be broken, such as bedrock.
        if (state.getDestroySpeed(client.level, pos) < 0) {
            failureReason = "El bloque no se puede romper";
            return TaskResult.FAILED;
        }
        // Counts only ticks that pass the checks above, so the 601st mining tick fails.
        if (++ticks > TIMEOUT_TICKS) {
            failureReason = "No se pudo romper el bloque a tiempo";
            return TaskResult.FAILED;
        }
        // For a block due west (dx < 0, dz = 0), atan2(1, 0) gives a yaw of 90. The pitch is
        // negative when the block is above the eye.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // The largest axis of the offset picks the face toward the player: a block mostly below
        // (dy < 0) is hit on its top face, and one to the west (dx < 0) on its east face.
        Direction face = Math.abs(dy) > Math.max(Math.abs(dx), Math.abs(dz)) ? (dy < 0 ? Direction.UP : Direction.DOWN)
                : Math.abs(dx) > Math.abs(dz) ? (dx < 0 ? Direction.EAST : Direction.WEST)
                : dz < 0 ? Direction.SOUTH : Direction.NORTH;
        if (breaking) {
            client.gameMode.continueDestroyBlock(pos, face);
        } else {
            client.gameMode.startDestroyBlock(pos, face);
            breaking = true;
        }
        // Checked again after the hit, so a block broken this tick succeeds now and not one tick
        // later.
        return client.level.getBlockState(pos).isAir() ? TaskResult.SUCCESS : TaskResult.RUNNING;
    }

    @Override
    public void stop(Minecraft client) {
        if (breaking && client.gameMode != null) {
            client.gameMode.stopDestroyBlock();
        }
        breaking = false;
    }

    @Override
    public String failureReason() {
        return failureReason;
    }

    @Override
    public String description() {
        return "minar " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
