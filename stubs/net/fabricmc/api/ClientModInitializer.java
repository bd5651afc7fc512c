// Stand-in for Fabric's ClientModInitializer (not the real Fabric API): only what SolmeDex and the stand-in launcher call.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
