package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** Stand-in for Minecraft's integrated server: one overworld, its players, queued tasks and ticks. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;
    private int ticks;

    public MinecraftServer(Path gameDir) {
        overworld = new class_3218(this, new class_26(gameDir.resolve("world").resolve("data")));
    }

    /** Queues the task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ticks++;
        overworld.tick();
        for (class_3222 p : playerManager.method_14571()) p.tickInventory();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (class_3222 p : playerManager.method_14571()) p.sendUpdates();
    }

    public void save() {
        // Only the overworld's saved data is written, unlike the game's save, which also writes
        // chunks, players and level data.
        overworld.method_17983().save();
    }
}
