// Stand-in for Minecraft's LocalPlayer (not the real game): position, facing, main hand and simple walking.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    private static final double HALF_WIDTH = 0.3, HEIGHT = 1.8, WALK = 0.215, EPS = 1e-7;

    private final Minecraft client;
    private double x, y, z;
    private float yRot, xRot;
    private ItemStack mainHand = new ItemStack("dirt", 64);
    private boolean dead;

    public LocalPlayer(Minecraft client) {
        this.client = client;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Always 1.62 above the feet here, even while sneaking, unlike Minecraft, where a crouching
     * player's eyes sit lower.
     */
    public double getEyeY() {
        return y + 1.62;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setYHeadRot(float yHeadRot) {
        // The stand-in has no separate head: the body yaw is the facing.
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Hands the text to Main.print instead of adding it to the chat window as Minecraft does.
     */
    public void sendSystemMessage(Component message) {
        Main.print(message.getString());
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public boolean drop(boolean fullStack) {
        if (mainHand.isEmpty()) {
            return false;
        }
        String text = mainHand.toString();
        String item = text.substring(text.indexOf(' ') + 1);
        int amount = fullStack ? mainHand.getCount() : 1;
        mainHand.shrink(amount);
        if (mainHand.isEmpty()) {
            mainHand = ItemStack.EMPTY;
        }
        Main.print("[juego] Tiraste " + amount + " " + item);
        return true;
    }

    public boolean isDeadOrDying() {
        return dead;
    }

    /** Dead until the launcher's next tick respawns a new player. */
    public void kill() {
        dead = true;
    }

    /** One tick: walk from the held keys (X then Z, one-block step with jump held), then fall. */
    public void aiStep() {
        Options keys = client.options;
        double forward = (keys.keyUp.isDown() ? 1 : 0) - (keys.keyDown.isDown() ? 1 : 0);
        double right = (keys.keyRight.isDown() ? 1 : 0) - (keys.keyLeft.isDown() ? 1 : 0);
        double yaw = Math.toRadians(yRot);
        double dx = forward * -Math.sin(yaw) + right * -Math.cos(yaw);
        double dz = forward * Math.cos(yaw) + right * -Math.sin(yaw);
        double length = Math.hypot(dx, dz);
        if (length > EPS) {
            double speed = WALK * (keys.keyShift.isDown() ? 0.3 : 1) / length;
            // Climbs only with jump held, and then a full block at a time, whereas Minecraft's
            // player walks up ledges up to 0.6 high without jumping.
            boolean step = keys.keyJump.isDown() && collides(x, y - 0.01, z);
            move(dx * speed, 0, step);
            move(0, dz * speed, step);
        }
        // Drops at most 0.5 per tick, with no speed carried over, unlike Minecraft, where gravity
        // of 0.08 per tick speeds each fall up.
        fall();
    }

    private void move(double dx, double dz, boolean step) {
        if (!collides(x + dx, y, z + dz)) {
            x += dx;
            z += dz;
        } else if (step && !collides(x + dx, y + 1, z + dz)) {
            x += dx;
            y += 1;
            z += dz;
        }
    }

    // Fall up to 0.5, landing on top of the first solid block below the feet.
    private void fall() {
        double target = y - 0.5;
        for (int level = (int) Math.floor(y + EPS) - 1; level + 1 > target; level--) {
            if (solidLayer(x, level, z)) {
                y = level + 1;
                return;
            }
        }
        y = target;
    }

    private boolean collides(double px, double py, double pz) {
        for (int by = (int) Math.floor(py + EPS); by <= (int) Math.floor(py + HEIGHT - EPS); by++) {
            if (solidLayer(px, by, pz)) {
                return true;
            }
        }
        return false;
    }

    // True when a solid block at height by touches the player's footprint at (px, pz).
    private boolean solidLayer(double px, int by, double pz) {
        for (int bx = (int) Math.floor(px - HALF_WIDTH + EPS); bx <= (int) Math.floor(px + HALF_WIDTH - EPS); bx++) {
            for (int bz = (int) Math.floor(pz - HALF_WIDTH + EPS); bz <= (int) Math.floor(pz + HALF_WIDTH - EPS); bz++) {
                if (client.level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) {
                    return true;
                }
            }
        }
        return false;
    }
}
