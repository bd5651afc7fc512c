// Stand-in for Minecraft's client class (not the real game): the game state the mod reads and the task queue.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static volatile Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final File gameDirectory;
    public Screen screen;
    public MultiPlayerGameMode gameMode;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Null when no world is loaded. */
    public ClientPacketListener getConnection() {
        return level == null ? null : connection;
    }

    /** Safe from any thread: the task runs on the game thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Opens a screen (releasing the keys and firing the screen-init event) or closes it with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            // The scaled size is fixed at 854 by 480 here; the game passes the window's current
            // scaled size.
            ScreenEvents.BEFORE_INIT.invoker().beforeInit(this, screen, 854, 480);
        }
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        this.currentServer = server;
    }
}
