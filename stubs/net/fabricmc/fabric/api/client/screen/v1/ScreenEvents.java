// Stand-in for Fabric's ScreenEvents (not the real Fabric API): only what SolmeDex and the stand-in launcher call.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    // The invoker calls every listener in order.
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (BeforeInit listener : listeners) {
            listener.beforeInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
