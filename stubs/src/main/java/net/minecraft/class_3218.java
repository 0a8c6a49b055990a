package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server world (class_3218); the connected client's world is kept in step with it. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStates;
    private class_1937 clientWorld;

    public class_3218(MinecraftServer server, class_26 persistentStates) {
        super(false);
        this.server = server;
        this.persistentStates = persistentStates;
    }

    @Override
    public List<class_3222> getPlayers() {
        return server.method_3760().method_14571();
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    public void setClientWorld(class_1937 clientWorld) {
        this.clientWorld = clientWorld;
    }

    /** The block update goes to the client, then the block entity's update packet. */
    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        if (clientWorld == null) return;
        clientWorld.method_8652(pos, method_8320(pos), 0);
        class_2586 be = method_8321(pos);
        class_2586 clientBe = clientWorld.method_8321(pos);
        if (be != null && clientBe != null && be.method_38235() instanceof class_2622 packet) {
            clientBe.read(packet.getNbt(), null);
        }
    }
}
