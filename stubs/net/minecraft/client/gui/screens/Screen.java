// Stand-in for Minecraft's Screen (not the real game): an open screen with a title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;

    public Screen(Component title) {
        this.title = title;
    }
}
