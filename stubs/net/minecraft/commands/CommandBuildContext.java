// Stand-in for Minecraft's CommandBuildContext: registry access handed to command registration (unused here).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public class CommandBuildContext implements HolderLookup.Provider {
}
