package net.minecraft;

import host.Console;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/** Stand-in for Minecraft's client (class_310): its world, player, screen, window and queued tasks. */
public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_312 field_1729;
    public final class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    public final class_327 textRenderer = new class_327();
    /** This client's player on the integrated server while connected, else null. */
    public class_3222 serverPlayer;
    private final class_1041 window = new class_1041(1280, 720);
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_276 framebuffer = new class_276(window.method_4480(), window.method_4507());
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310() {
        instance = this;
        field_1729 = new class_312(window);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Removes the open screen, then opens the new one at the window's GUI size; no screen captures the mouse. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen == null) {
            field_1729.lockCursor();
            Console.print("screen closed");
        } else {
            field_1729.unlockCursor();
            Console.print("screen opened: " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    /** Queues the task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1724 != null) field_1724.tickInventory();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
