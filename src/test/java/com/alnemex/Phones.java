package com.alnemex;

import com.alnemex.net.PhonePayloads;
import com.alnemex.phone.PhoneNetwork;

import host.Host;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/** Phones held by the local player or by joined ones, and requests as their clients send them. */
public final class Phones {
    private static final Host H = Host.get();

    private Phones() {}

    /** Gives a phone to the local player (null) or to a joining one, held, and waits for its number; returns its id. */
    public static String phone(String name) {
        if (name != null) H.join(name);
        H.give("alnemex:phone", name);
        H.tick(41);
        return player(name).method_31548().method_5438(0).method_57824(ModRegistry.PHONE_ID);
    }

    public static String number(String id) {
        return PhoneNetwork.get(H.server).numberOf(id);
    }

    public static void request(String name, String id, String json) {
        ServerPlayNetworking.receive(player(name), new PhonePayloads.ToServer(id, json));
        H.tick(2);
    }

    /** The joined players leave, which ends their calls, and the screen closes. */
    public static void leaveAll() {
        H.leave("Bob");
        H.leave("Cleo");
        H.tick(2);
        if (H.client.field_1755 != null) H.client.method_1507(null);
    }

    private static class_3222 player(String name) {
        return name == null ? H.player : H.server.method_3760().byName(name);
    }
}
