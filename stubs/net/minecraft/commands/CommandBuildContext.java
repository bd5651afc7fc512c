// Stand-in for Minecraft's CommandBuildContext (not the real game): passed to command registration, unused.
package net.minecraft.commands;

/**
 * Declares no members, unlike Minecraft's, which gives argument types their registry lookups.
 */
public interface CommandBuildContext {
}
