package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's client player (class_746). */
public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, UUID uuid, String name) {
        super(uuid, name);
        this.client = client;
    }

    @Override
    public class_1937 getWorld() {
        // Current client world; Minecraft's stays fixed.
        return client.field_1687;
    }
}
