package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's world render events: the end of each frame's world rendering. */
public final class WorldRenderEvents {
    public static final Event<Last> LAST = new Event<>(listeners -> context -> listeners.forEach(l -> l.onLast(context)));

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
