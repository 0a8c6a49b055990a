/*
 * Connects server phone events to the browsers and the game UI. init registers a receiver that
 * queues onEvent, and sendToServer forwards app commands. onEvent passes each parsed event into
 * the phone's browser, then turns messages, call updates and errors into chat or overlay notices
 * unless that phone's screen is open. An incoming ringing call is stored in ringingPhone,
 * ringingText and ringTimer. tick turns these into a repeating sound and overlay line until a
 * later non-ringing call event for that phone, or reset, clears ringingPhone.
 */
package com.alnemex.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alnemex.ModRegistry;
import com.alnemex.net.PhonePayloads;
import com.alnemex.phone.PhoneServer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Côté client du réseau : événements du serveur → navigateur + UI, commandes → serveur. */
public final class PhoneNet {

    private PhoneNet() {}

    public static void init() {
        // Each payload is handed to context.client().execute, so onEvent runs as a task of that
        // client.
        ClientPlayNetworking.registerGlobalReceiver(PhonePayloads.ToClient.ID, (payload, context) ->
                context.client().execute(() -> onEvent(payload.phoneId(), payload.json())));
    }

    public static void sendToServer(String phoneId, String json) {
        // When canSend is false, the command is dropped without notice.
        if (ClientPlayNetworking.canSend(PhonePayloads.ToServer.ID)) {
            ClientPlayNetworking.send(new PhonePayloads.ToServer(phoneId, json));
        }
    }

    /**
     * Returns the PHONE_NUMBER of the first stack with this PHONE_ID, or null when field_1724 is
     * null or nothing matches. A null number never equals a sender, so such messages still notify.
     */
    private static String numberOf(class_310 client, String phoneId) {
        if (client.field_1724 == null) return null;
        class_1661 inv = client.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(ModRegistry.PHONE) && phoneId.equals(s.method_57824(ModRegistry.PHONE_ID))) {
                return s.method_57824(ModRegistry.PHONE_NUMBER);
            }
        }
        return null;
    }

    /** L'écran 2D de ce téléphone est ouvert : inutile de doubler ses
     *  notifications à l'overlay. */
    private static boolean viewing(class_310 client, String phoneId) {
        PhoneBrowsers.Entry e = PhoneBrowsers.existing(phoneId);
        return e != null && client.field_1755 instanceof PhoneScreen s && s.controls(e);
    }

    static void onEvent(String phoneId, String json) {
        class_310 client = class_310.method_1551();
        JsonObject o;
        // Unparsable or non-object JSON drops the event entirely, including the browser forward.
        try { o = JsonParser.parseString(json).getAsJsonObject(); } catch (Exception ex) { return; }
        // transmis au navigateur (même si l'écran n'est pas ouvert), sous forme de JSON re-sérialisé
        PhoneBrowsers.Entry e = PhoneBrowsers.existing(phoneId);
        // o.toString() is JSON and so a valid script literal. The window.__net&& guard makes the
        // call a no-op until the page defines __net. This runs before the field_1724 check.
        if (e != null) e.js("window.__net&&__net(" + o + ");");

        // A missing type becomes the empty string and matches no branch below.
        String type = o.has("type") ? o.get("type").getAsString() : "";
        if (client.field_1724 == null) return;

        if (type.equals("message")) {
            JsonObject m = o.getAsJsonObject("msg");
            String mine = numberOf(client, phoneId);
            String from = m.get("from").getAsString();
            // Own messages, and messages shown on an open screen, get no chat line or sound.
            if (from.equals(mine) || viewing(client, phoneId)) return;
            String name = m.has("fromName") ? m.get("fromName").getAsString() : "";
            client.field_1724.method_7353(
                    class_2561.method_43470("💬 " + (name.isEmpty() ? PhoneServer.pretty(from)
                                  : name + " (" + PhoneServer.pretty(from) + ")") + " : ")
                            .method_27692(class_124.field_1060)
                            .method_10852(class_2561.method_43470(m.get("text").getAsString())
                                    .method_27692(class_124.field_1068)), false);
            client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14622, 1.6f));
        } else if (type.equals("call")) {
            JsonObject c = o.getAsJsonObject("call");
            String state = c.get("state").getAsString();
            boolean incoming = "in".equals(c.get("dir").getAsString());
            if (state.equals("ringing") && incoming) {
                String name = c.get("otherName").getAsString();
                String num = PhoneServer.pretty(c.get("other").getAsString());
                // There is only one ringing slot: an incoming call on another phone replaces it.
                // Setting ringTimer to 0 makes the next tick sound at once.
                ringingPhone = phoneId;
                ringingText = class_2561.method_43469("message.alnemex.incoming_call",
                        name.isEmpty() ? num : name + " (" + num + ")")
                        .method_27692(class_124.field_1075);
                ringTimer = 0;
            } else if (phoneId.equals(ringingPhone)) {
                // décrochage ici, ou appelant qui a raccroché
                ringingPhone = null;
            }
            // Only an ended call that carries a reason is reported, and only while this phone's
            // screen is closed.
            if (state.equals("ended") && c.has("reason") && !viewing(client, phoneId)) {
                client.field_1705.method_1758(
                        class_2561.method_43470("📞 " + c.get("reason").getAsString()), false);
            }
        } else if (type.equals("error") && !viewing(client, phoneId)) {
            // erreur renvoyée par le serveur
            client.field_1705.method_1758(class_2561.method_43470(o.get("msg").getAsString())
                    .method_27692(class_124.field_1061), false);
        }
    }

    private static String ringingPhone;
    private static class_2561 ringingText;
    private static int ringTimer;

    /** Sonnerie d'appel entrant tant que le téléphone n'est pas décroché. */
    public static void tick(class_310 client) {
        if (ringingPhone == null || client.field_1724 == null) return;
        // ringTimer counts down through 20 skipped calls, so the sound and the overlay repeat
        // every 21 calls while ringingPhone is set.
        if (ringTimer-- > 0) return;
        ringTimer = 20;
        client.method_1483().method_4873(class_1109.method_47978(class_3417.field_14725, 1.2f));
        if (!viewing(client, ringingPhone)) client.field_1705.method_1758(ringingText, false);
    }

    /** Oublie la sonnerie d'appel en cours. */
    public static void reset() {
        // Clears only ringingPhone; ringingText and ringTimer are overwritten by the next incoming
        // call.
        ringingPhone = null;
    }
}
