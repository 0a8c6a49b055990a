package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

/** Stand-in for Minecraft's player manager (class_3324): the players online and chat. */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 byName(String name) {
        // Names match case-sensitively, unlike the game's lookup by name, which ignores case.
        for (class_3222 p : players) if (p.method_5477().getString().equals(name)) return p;
        return null;
    }

    /** A chat line that every listener allows goes to every player. */
    public void broadcast(class_7471 message, class_3222 sender) {
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, new class_2556.class_7602())) return;
        class_2561 line = class_2561.method_43470("<" + sender.method_5477().getString() + "> ").method_10852(message.method_46291());
        for (class_3222 p : List.copyOf(players)) p.method_7353(line, false);
    }
}
