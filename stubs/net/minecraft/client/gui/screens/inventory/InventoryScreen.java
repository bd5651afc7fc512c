// Stand-in for Minecraft's InventoryScreen (not the real game): the player's inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class InventoryScreen extends Screen {
    public InventoryScreen(LocalPlayer player) {
        // Ignores the player, which the game's screen uses.
        super(Component.literal("Inventario"));
    }
}
