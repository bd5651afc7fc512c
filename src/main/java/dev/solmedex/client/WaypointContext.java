/*
 * Builds the key that WaypointStore groups points under: "mundo:" plus the singleplayer level
 * name, or "servidor:" plus the server address, then "|" and the dimension id. Singleplayer is
 * checked first. With neither a world nor a server it throws.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

/**
 * The scope that waypoints belong to: the singleplayer world or the server, and the dimension.
 */
final class WaypointContext {
    private WaypointContext() {
    }

    static String scope(Minecraft client) {
        if (client.player == null || client.level == null) {
            throw new IllegalStateException("Entra a un mundo para usar puntos");
        }
        String world;
        if (client.getSingleplayerServer() != null) {
            world = "mundo:" + client.getSingleplayerServer().getWorldData().getLevelName();
        } else if (client.getCurrentServer() != null) {
            world = "servidor:" + client.getCurrentServer().ip;
        } else {
            throw new IllegalStateException("No se reconoce el mundo actual");
        }
        return world + "|" + client.level.dimension().identifier();
    }
}
