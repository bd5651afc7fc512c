/*
 * Turns the player's view to a fixed yaw and pitch in one tick, checking the angles when the task
 * is built.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

final class ViewTask implements BotTask {
  private final float yaw;
  private final float pitch;

  ViewTask(double yaw, double pitch) {
    // Rejects NaN and infinite values; the bounds are inclusive, so a yaw of 360 or a pitch of -90
    // is accepted.
    if (!Double.isFinite(yaw)
        || !Double.isFinite(pitch)
        || Math.abs(yaw) > 360
        || Math.abs(pitch) > 90) {
      throw new IllegalArgumentException(
          "Mira: giro entre -360 y 360; inclinacion entre -90 y 90");
    }
    this.yaw = (float) yaw;
    this.pitch = (float) pitch;
  }

  @Override
  public TaskResult tick(Minecraft client) {
    client.player.setYRot(yaw);
    // Head yaw is set together with body yaw so both face the same direction.
    client.player.setYHeadRot(yaw);
    client.player.setXRot(pitch);
    return TaskResult.SUCCESS;
  }

  @Override
  public String description() {
    return "mirar " + yaw + " " + pitch;
  }
}
