// Stand-in for Minecraft's IntegratedServer (not the real game): the singleplayer world's data.
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
    private final WorldData data;

    public IntegratedServer(WorldData data) {
        this.data = data;
    }

    public WorldData getWorldData() {
        return data;
    }
}
