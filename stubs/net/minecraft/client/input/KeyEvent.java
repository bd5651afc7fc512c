// Stand-in for Minecraft's KeyEvent (not the real game): a key press handed to screen listeners.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
