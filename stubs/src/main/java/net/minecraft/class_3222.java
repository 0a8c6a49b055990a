package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server player (class_3222). */
public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 networkHandler = new class_3244(this);
    /** The player's client when it runs this mod's client, else null. */
    public class_310 client;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name);
        this.field_13995 = server;
    }

    public class_3218 method_51469() {
        return field_13995.method_30002();
    }

    @Override
    public class_1937 getWorld() {
        return method_51469();
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    @Override
    protected String recipient() {
        return client != null ? "" : " to " + method_5477().getString();
    }

    /** What the server sends the player's client at the end of a tick: inventory and time. */
    public void sendUpdates() {
        if (client == null || client.field_1724 == null) return;
        client.field_1724.method_31548().copyFrom(method_31548());
        client.field_1687.copyTime(method_51469());
    }
}
