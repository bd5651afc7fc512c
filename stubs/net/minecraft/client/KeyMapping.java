// Stand-in for Minecraft's KeyMapping (not the real game): only what SolmeDex and the stand-in launcher call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final int key;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        // The type and category arguments are ignored here; the game keeps both on the mapping.
        this.key = key;
        ALL.add(this);
    }

    /** One click on every mapping bound to the key, as the keyboard's press does. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clicks++;
            }
        }
    }

    /** Lets go of every key, as the game does when a screen opens. */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.setDown(false);
        }
    }

    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public void setDown(boolean down) {
        if (this.down != down) {
            this.down = down;
            // Logs each change of state to the console, which the game's setDown does not.
            Main.print("[tecla] " + name + (down ? " abajo" : " arriba"));
        }
    }

    public boolean isDown() {
        return down;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
