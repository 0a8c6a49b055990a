package com.belvivia;

import com.cinemamod.mcef.MCEFBrowser;

import host.Console;
import host.Host;

import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** The host as the start boots it (once a run), brought back to a plain state before each test. */
public final class TestHost {
    private TestHost() {}

    public static Host host() {
        return Host.get();
    }

    /** No screen, empty inventories, standing at x y z looking north, not sneaking; output drained. */
    public static Host reset(double x, double y, double z) {
        Host h = host();
        if (h.client.field_1755 != null) h.client.method_1507(null);
        for (class_1661 inv : List.of(h.player.method_31548(), h.client.field_1724.method_31548())) {
            for (int i = 0; i < inv.method_5439(); i++) inv.setStack(i, class_1799.EMPTY);
            inv.selectedSlot = 0;
        }
        h.sneak(false);
        h.face(class_2350.field_11043);
        h.tp(x, y, z);
        Console.drain();
        return h;
    }

    /** Lines printed since the last call. */
    public static List<String> output() {
        return Console.drain();
    }

    /** The browser the open screen shows (or, with none drawn, the nearest one drawn in the world). */
    public static MCEFBrowser shown() {
        List<MCEFBrowser> shown = host().shownBrowsers();
        return shown.isEmpty() ? null : shown.get(0);
    }

    public static class_2338 pos(int x, int y, int z) {
        return new class_2338(x, y, z);
    }
}
