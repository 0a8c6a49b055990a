package net.minecraft;

import host.Console;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's world (class_1937): block states and block entities, time, biome. */
public abstract class class_1937 implements class_1922 {
    private static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    private static final class_6880<class_1959> PLAINS = new class_6880<>(new class_1959(0.8f, true),
            Optional.of(new class_5321<>(class_2960.method_60655("minecraft", "plains"))));
    /** Chunks kept loaded around each player, in each direction. */
    private static final int VIEW_DISTANCE = 8;

    public final boolean field_9236;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private long time;
    private long timeOfDay;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public abstract List<? extends class_1657> getPlayers();

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2248.AIR.method_9564());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public Collection<class_2586> getBlockEntities() {
        return blockEntities.values();
    }

    /** Sets the state; a new block gets its block entity. Flag 2 updates the listeners. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            if (state.method_26204() instanceof class_2237 block) {
                class_2586 be = block.method_10123(pos, state);
                be.setWorld(this);
                blockEntities.put(pos, be);
            }
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).setCachedState(state);
        }
        if ((flags & 2) != 0) method_8413(pos, old, state, flags);
        return true;
    }

    /**
     * Does nothing in this stub, while the game's world notifies its listeners of the change, such
     * as the server sending the block update to clients.
     */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /**
     * Only prints a line to the host console, where the game plays the sound to nearby players or
     * sends it to them.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        Console.print("sound " + sound + " at " + pos + " (pitch " + pitch + ")");
    }

    public boolean method_22340(class_2338 pos) {
        for (class_1657 p : getPlayers()) {
            class_2338 at = p.method_24515();
            if (Math.abs((at.method_10263() >> 4) - (pos.method_10263() >> 4)) <= VIEW_DISTANCE
                    && Math.abs((at.method_10260() >> 4) - (pos.method_10260() >> 4)) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    public void tick() {
        time++;
        timeOfDay++;
    }

    /** The time as the server sends it to the client. */
    public void copyTime(class_1937 from) {
        time = from.time;
        timeOfDay = from.timeOfDay;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    /**
     * Always plains in this stub, whatever the position, while the game looks up the biome stored
     * for that position.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return PLAINS;
    }

    /** The host's world has no weather. */
    public boolean method_8419() {
        return false;
    }

    public boolean method_8546() {
        return false;
    }

    public class_5321<class_1937> method_27983() {
        return OVERWORLD;
    }

    public int method_30273() {
        return (int) (timeOfDay / 24000L % 8L + 8L) % 8;
    }
}
