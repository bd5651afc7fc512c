// Stand-in for Minecraft's ClientPacketListener (not the real game): sendCommand goes to a tiny stand-in server
// that knows tp, setblock and kill.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class ClientPacketListener {
    private final Minecraft client;

    public ClientPacketListener(Minecraft client) {
        this.client = client;
    }

    /**
     * Runs the command in-process against this client's own player and level, where the game only
     * sends it to the server as a packet.
     */
    public void sendCommand(String command) {
        Main.print("[servidor] /" + command);
        String[] words = command.trim().split(" +");
        switch (words[0]) {
            case "tp" -> {
                if (!teleport(words)) {
                    Main.print("[servidor] Uso: /tp <x> <y> <z>");
                }
            }
            case "setblock" -> {
                if (!setBlock(words)) {
                    Main.print("[servidor] Uso: /setblock <x> <y> <z> <bloque>");
                }
            }
            case "kill" -> client.player.kill();
            default -> Main.print("[servidor] Comando desconocido: " + command);
        }
    }

    private boolean teleport(String[] words) {
        LocalPlayer player = client.player;
        if (words.length != 4) {
            return false;
        }
        try {
            player.setPos(coordinate(words[1], player.getX()), coordinate(words[2], player.getY()),
                    coordinate(words[3], player.getZ()));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean setBlock(String[] words) {
        Block block = words.length == 5 ? Blocks.byId(words[4].replaceFirst("^minecraft:", "")) : null;
        if (block == null) {
            return false;
        }
        BlockPos feet = BlockPos.containing(client.player.getX(), client.player.getY(), client.player.getZ());
        try {
            client.level.setBlock(new BlockPos(block(words[1], feet.getX()), block(words[2], feet.getY()),
                    block(words[3], feet.getZ())), block.defaultBlockState());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // "5", "~", "~2" or "~-1.5" (relative to base).
    private static double coordinate(String word, double base) {
        if (word.startsWith("~")) {
            return word.length() == 1 ? base : base + Double.parseDouble(word.substring(1));
        }
        return Double.parseDouble(word);
    }

    private static int block(String word, int base) {
        if (word.startsWith("~")) {
            return word.length() == 1 ? base : base + Integer.parseInt(word.substring(1));
        }
        return Integer.parseInt(word);
    }
}
