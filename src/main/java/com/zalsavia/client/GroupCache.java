package com.zalsavia.client;

import com.zalsavia.ScreenGroup;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Short-lived cache of the screen group found at a position, so repeated
 * lookups of the same screen don't re-scan the volume.
 */
public final class GroupCache {

    private record Cached(ScreenGroup group, long time) {}

    private static final Map<class_2338, Cached> CACHE = new HashMap<>();

    private GroupCache() {}

    public static ScreenGroup get(class_1937 world, class_2338 pos) {
        long now = world.method_8510();
        Cached c = CACHE.get(pos);
        // Entries are reused for 10 ticks. A time earlier than the stored one means the world
        // clock went back, which forces a rescan.
        if (c == null || now - c.time() > 10 || now < c.time()) {
            ScreenGroup g = ScreenGroup.find(world, pos);
            c = new Cached(g, now);
            CACHE.put(pos.method_10062(), c);
        }
        return c.group();
    }

    /** Rescans now, bypassing the cache, and stores the result. */
    public static ScreenGroup fresh(class_1937 world, class_2338 pos) {
        ScreenGroup group = ScreenGroup.find(world, pos);
        // The result is stored, so get calls within the next 10 ticks reuse this scan.
        CACHE.put(pos.method_10062(), new Cached(group, world.method_8510()));
        return group;
    }

    public static void cleanup(long now) {
        // Drops entries older than 200 ticks, or stamped later than now.
        CACHE.values().removeIf(c -> now - c.time() > 200 || now < c.time());
    }

    /** Drops every cached group lookup. */
    public static void clear() {
        CACHE.clear();
    }
}
