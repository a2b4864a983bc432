// Stand-in for KotlinForForge's KotlinModLoadingContext: gives the mod event bus (one mod bus in this process).
package thedarkcolour.kotlinforforge.neoforge;

import net.neoforged.bus.api.IEventBus;

public final class KotlinModLoadingContext {
    private static final KotlinModLoadingContext INSTANCE = new KotlinModLoadingContext();

    private final IEventBus modEventBus = new IEventBus();

    private KotlinModLoadingContext() {
    }

    public static KotlinModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getKEventBus() {
        return modEventBus;
    }
}
