// Stand-in for Fabric's ScreenKeyboardEvents (not the real Fabric API): only what SolmeDex and the stand-in launcher call.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    // One event per screen object, made on first ask.
    private static final Map<Screen, Event<BeforeKeyPress>> BEFORE_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    public static Event<BeforeKeyPress> beforeKeyPress(Screen screen) {
        // Listeners persist for the screen object; Fabric clears them whenever the screen is
        // initialized again.
        return BEFORE_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (target, context) -> {
            for (BeforeKeyPress listener : listeners) {
                listener.beforeKeyPress(target, context);
            }
        }));
    }

    @FunctionalInterface
    public interface BeforeKeyPress {
        void beforeKeyPress(Screen screen, KeyEvent context);
    }
}
