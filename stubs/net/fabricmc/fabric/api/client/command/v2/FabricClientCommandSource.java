// Stand-in for Fabric's FabricClientCommandSource (not the real Fabric API): only what SolmeDex and the stand-in launcher call.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    void sendFeedback(Component message);

    void sendError(Component message);
}
