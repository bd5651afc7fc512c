// Stand-in for Fabric's KeyMappingHelper (not the real Fabric API): only what SolmeDex and the stand-in launcher call.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    // The mapping already lists itself on construction: just hand it back.
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Never rejects duplicates; Fabric throws when a binding or its name is registered twice.
        return mapping;
    }
}
