package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's client world (class_638). */
public class class_638 extends class_1937 {
    private final class_310 client;

    public class_638(class_310 client) {
        super(true);
        this.client = client;
    }

    @Override
    public List<class_746> getPlayers() {
        // Only the local player is listed, unlike the game's client world, which lists every
        // loaded player.
        return client.field_1724 == null ? List.of() : List.of(client.field_1724);
    }
}
