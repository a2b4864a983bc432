// Stand-in for NeoForge FML's FMLEnvironment: the physical side the game runs as (the client here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT in this stub; in NeoForge it is the side the game was actually launched as.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
