// Stand-in for Minecraft's Options (not the real game): the key mappings of the stand-in game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category GAME =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

    public final KeyMapping keyUp = key("key.forward", InputConstants.KEY_W);
    public final KeyMapping keyDown = key("key.back", InputConstants.KEY_S);
    public final KeyMapping keyLeft = key("key.left", InputConstants.KEY_A);
    public final KeyMapping keyRight = key("key.right", InputConstants.KEY_D);
    public final KeyMapping keyJump = key("key.jump", InputConstants.KEY_SPACE);
    public final KeyMapping keyAttack = key("key.attack", InputConstants.MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = key("key.use", InputConstants.MOUSE_BUTTON_RIGHT);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.KEY_LSHIFT);

    private static KeyMapping key(String name, int key) {
        // Every mapping gets type KEYSYM, mouse buttons too, where the game gives attack and use
        // type MOUSE.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, GAME);
    }
}
