/*
 * Routes texts and voice calls between phones held by online players. init registers both phone
 * payload types and then four hooks: a request receiver that replays each request on the server
 * thread into handle, a periodic sweep of unanswered calls, a disconnect hook and a chat filter.
 * handle first checks that the sender really holds the phone and refreshes its number through
 * PhoneNetwork, then dispatches on the "a" field. Calls exist only in the in-memory CALLS map that
 * all these hooks share, while numbers and messages persist in PhoneNetwork. Outgoing events reach
 * a number through send, which resolves it to whichever online player holds the phone.
 */
package com.alnemex.phone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alnemex.AlneMexMod;
import com.alnemex.ModRegistry;
import com.alnemex.net.PhonePayloads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le cœur du téléphone côté serveur : routage des messages et des appels
 * entre téléphones tenus par des joueurs.
 */
public final class PhoneServer {

    private PhoneServer() {}

    /**
     * Measured in wall-clock milliseconds against Call.created, not in ticks.
     */
    private static final long RING_TIMEOUT_MS = 30_000;

    /**
     * The payload types are registered before the receiver that uses them.
     */
    public static void init() {
        PayloadTypeRegistry.playC2S().register(PhonePayloads.ToServer.ID, PhonePayloads.ToServer.CODEC);
        PayloadTypeRegistry.playS2C().register(PhonePayloads.ToClient.ID, PhonePayloads.ToClient.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(PhonePayloads.ToServer.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The receiver's callback is moved onto the server through execute, so CALLS and
            // PhoneNetwork are only touched there. A malformed string, JSON that is not an object,
            // or any exception thrown by handle is logged and dropped, and the phone gets no
            // reply.
            player.field_13995.execute(() -> {
                try {
                    handle(player, payload.phoneId(), JsonParser.parseString(payload.json()).getAsJsonObject());
                } catch (Exception e) {
                    AlneMexMod.LOGGER.warn("Requete telephone invalide", e);
                }
            });
        });

        // Les appels qui sonnent sans réponse expirent.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The sweep only runs when method_3780() is a multiple of 20, so a call can outlive
            // the 30 s timeout by up to one such interval.
            if (server.method_3780() % 20 != 0) return;
            long now = System.currentTimeMillis();
            // Entries are dropped with Iterator.remove to avoid a concurrent modification of the
            // HashMap. notifyEnded only reads the call, so calling it inside the loop leaves the
            // iteration intact.
            for (Iterator<Call> it = CALLS.values().iterator(); it.hasNext(); ) {
                Call c = it.next();
                // Only calls that are still ringing expire; an answered call lasts until hang-up
                // or disconnect.
                if (c.state.equals("ringing") && now - c.created > RING_TIMEOUT_MS) {
                    it.remove();
                    notifyEnded(server, c, "Pas de réponse");
                }
            }
        });

        // Les appels ne survivent pas aux déconnexions.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Every call in which the leaving player's UUID appears on either side is removed, not
            // just the first one found.
            UUID id = handler.method_32311().method_5667();
            for (Iterator<Call> it = CALLS.values().iterator(); it.hasNext(); ) {
                Call c = it.next();
                if (c.involves(id)) {
                    it.remove();
                    // The end notice is queued with execute rather than sent inside the loop; each
                    // lambda captures its own call c.
                    server.execute(() -> notifyEnded(server, c, "Appel coupé"));
                }
            }
        });

        // « Ce que tu écris pendant un appel n'est lu que par ton correspondant » :
        // les lignes écrites par un joueur en conversation sont soustraites au chat
        // et ne sont renvoyées qu'aux deux correspondants, préfixées par le nom de l'auteur.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Only an answered call diverts chat, so a player whose call is still ringing chats
            // normally. Returning false cancels the normal broadcast, and true lets it through.
            Call c = activeCallOf(sender.method_5667());
            if (c == null) return true;
            MinecraftServer server = sender.method_5682();
            if (server == null) return true;
            // The line reads "📞 <sender name> : <text>", with the prefix in one colour and the
            // text in another.
            class_2561 line = class_2561.method_43470("📞 " + sender.method_5477().getString() + " : ")
                    .method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470(message.method_46291().getString()).method_27692(class_124.field_1068));
            // Both participants get the line, the author included. A null UUID or a player who is
            // no longer online is skipped.
            for (UUID u : new UUID[]{c.fromPlayer, c.toPlayer}) {
                class_3222 p = u == null ? null : server.method_3760().method_14602(u);
                if (p != null) p.method_7353(line, false);
            }
            return false;
        });
    }

    // ---------------------------------------------------------------- état

    static final class Call {
        /**
         * id comes from nextCallId and is the key in CALLS.
         */
        final long id;
        final String from, to;            // numéros
        final UUID fromPlayer;
        UUID toPlayer;
        /**
         * Only "ringing" and "active" are ever stored here; a call that ends is removed from
         * CALLS, and "ended" only appears in the JSON built by notifyEnded.
         */
        String state = "ringing";         // ringing | active
        /**
         * created drives the ring timeout. start stays 0 until the call is answered and is sent to
         * the phone as "start".
         */
        final long created = System.currentTimeMillis();
        long start;

        Call(long id, String from, String to, UUID fromPlayer, UUID toPlayer) {
            this.id = id; this.from = from; this.to = to;
            this.fromPlayer = fromPlayer; this.toPlayer = toPlayer;
        }
        boolean involves(String number) { return from.equals(number) || to.equals(number); }
        /**
         * p must be non-null; both callers pass the UUID of a live player.
         */
        boolean involves(UUID p) { return p.equals(fromPlayer) || p.equals(toPlayer); }
    }

    /**
     * Because the call action refuses a number that is already in a call, a number appears in at
     * most one entry. This is why callOf can return the first match.
     */
    private static final Map<Long, Call> CALLS = new HashMap<>();
    private static long nextCallId = 1;

    // ---------------------------------------------------------------- utilitaires

    /** 0612345678 → "06 12 34 56 78" */
    public static String pretty(String n) {
        // Only a string of exactly 10 characters is grouped 2-2-2-2-2. Anything else is returned
        // unchanged, for example "123" stays "123", and null becomes "null".
        return n != null && n.length() == 10
                ? n.substring(0, 2) + " " + n.substring(2, 4) + " " + n.substring(4, 6)
                    + " " + n.substring(6, 8) + " " + n.substring(8)
                : String.valueOf(n);
    }

    private static String digits(String s) {
        // Keeps ASCII digits only, so "06 12-34" becomes "061234". Null yields "", which is then
        // looked up like any other number.
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Ce joueur a-t-il bien ce téléphone en poche ? (le réseau refuse le téléphone d'un autre) */
    static boolean hasPhone(class_3222 player, String phoneId) {
        // Checks every slot by index, up to method_5439(), for a PHONE item whose PHONE_ID equals
        // phoneId.
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(ModRegistry.PHONE) && phoneId.equals(s.method_57824(ModRegistry.PHONE_ID))) return true;
        }
        return false;
    }

    /** Le joueur en ligne qui tient ce numéro, s'il y en a un. */
    static class_3222 holderOf(MinecraftServer server, String number) {
        // phones keeps only the last phoneId per number, so a number resolves to one phone and
        // then to the first online player found carrying it.
        String phoneId = PhoneNetwork.get(server).phones.get(number);
        if (phoneId == null) return null;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (hasPhone(p, phoneId)) return p;
        }
        return null;
    }

    /** Envoie un événement à un téléphone si son titulaire est en ligne. */
    static void send(MinecraftServer server, String number, JsonObject json) {
        // The event is dropped with no queueing when there is no online holder, no phone id, or a
        // client that cannot receive ToClient. An offline recipient only sees missed messages on
        // its next "sync".
        class_3222 p = holderOf(server, number);
        String phoneId = PhoneNetwork.get(server).phones.get(number);
        if (p != null && phoneId != null && ServerPlayNetworking.canSend(p, PhonePayloads.ToClient.ID)) {
            ServerPlayNetworking.send(p, new PhonePayloads.ToClient(phoneId, json.toString()));
        }
    }

    /**
     * Unlike send, reply skips the number lookup and answers the requesting player under the
     * phoneId it sent.
     */
    private static void reply(class_3222 p, String phoneId, JsonObject json) {
        if (ServerPlayNetworking.canSend(p, PhonePayloads.ToClient.ID)) {
            ServerPlayNetworking.send(p, new PhonePayloads.ToClient(phoneId, json.toString()));
        }
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "error");
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * The timestamp goes out under the key "t", and the other keys mirror the Msg fields.
     */
    private static JsonObject msgJson(PhoneNetwork.Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id());
        o.addProperty("from", m.from());
        o.addProperty("to", m.to());
        o.addProperty("text", m.text());
        o.addProperty("t", m.time());
        o.addProperty("fromName", m.fromName());
        return o;
    }

    /**
     * Matches the number on either side of a call, whether it is ringing or active.
     */
    private static Call callOf(String number) {
        for (Call c : CALLS.values()) if (c.involves(number)) return c;
        return null;
    }

    /**
     * Ringing calls are ignored, so only an answered call counts here; the chat filter relies on
     * this.
     */
    private static Call activeCallOf(UUID player) {
        for (Call c : CALLS.values()) if (c.state.equals("active") && c.involves(player)) return c;
        return null;
    }

    /**
     * Builds the call as seen from me. For a call from A to B, A gets dir "out" and other B, while
     * B gets dir "in" and other A. otherName is "" when no holder name is known.
     */
    private static JsonObject callJson(MinecraftServer server, Call c, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "call");
        JsonObject call = new JsonObject();
        boolean out = c.from.equals(me);
        String other = out ? c.to : c.from;
        call.addProperty("id", c.id);
        call.addProperty("state", c.state);
        call.addProperty("dir", out ? "out" : "in");
        call.addProperty("other", other);
        call.addProperty("otherName", PhoneNetwork.get(server).holderNames.getOrDefault(other, ""));
        call.addProperty("start", c.start);
        o.add("call", call);
        return o;
    }

    /**
     * Each side receives its own view of the call, through send to each number.
     */
    private static void notifyCall(MinecraftServer server, Call c) {
        send(server, c.from, callJson(server, c, c.from));
        send(server, c.to, callJson(server, c, c.to));
    }

    /**
     * The caller must already have removed c from CALLS. Only the JSON copy is marked "ended",
     * together with the reason.
     */
    private static void notifyEnded(MinecraftServer server, Call c, String reason) {
        for (String number : new String[]{c.from, c.to}) {
            JsonObject o = callJson(server, c, number);
            o.getAsJsonObject("call").addProperty("state", "ended");
            o.getAsJsonObject("call").addProperty("reason", reason);
            send(server, number, o);
        }
    }

    // ---------------------------------------------------------------- serveur

    /**
     * Appelé par le téléphone quand il se « connecte » au réseau : il reçoit
     * son numéro, permanent, attribué à sa première connexion.
     */
    public static void onPhoneTick(class_1799 stack, class_3222 player) {
        // A stack without PHONE_ID is skipped, because the number is keyed on that id.
        String phoneId = stack.method_57824(ModRegistry.PHONE_ID);
        if (phoneId == null) return;
        PhoneNetwork network = PhoneNetwork.get(player.field_13995);
        // assign returns the existing number on later calls, so the number never changes.
        // setHolder records the current player's name and only marks the data dirty when the name
        // differs.
        String number = network.assign(phoneId);
        network.setHolder(number, player.method_5477().getString());
        // The stack is only written when the stored number differs, so repeated calls leave an
        // up-to-date stack untouched.
        if (!number.equals(stack.method_57824(ModRegistry.PHONE_NUMBER))) {
            stack.method_57379(ModRegistry.PHONE_NUMBER, number);
        }
    }

    private static void handle(class_3222 player, String phoneId, JsonObject req) {
        MinecraftServer server = player.field_13995;
        // On ne parle au réseau que pour les téléphones que ce joueur tient vraiment.
        if (phoneId == null || !hasPhone(player, phoneId)) return;
        // Any accepted request, even one with an unknown action, assigns a number if needed and
        // refreshes the holder name.
        PhoneNetwork network = PhoneNetwork.get(server);
        String me = network.assign(phoneId);
        network.setHolder(me, player.method_5477().getString());

        // A missing "a" becomes "", which falls through to the empty default.
        String action = req.has("a") ? req.get("a").getAsString() : "";
        switch (action) {
            case "sync" -> {
                JsonObject o = new JsonObject();
                o.addProperty("type", "state");
                o.addProperty("number", me);
                o.addProperty("name", player.method_5477().getString());
                JsonArray arr = new JsonArray();
                // Sends up to 400 of the latest messages involving this number, oldest first. If
                // the number is in a call, that call follows as a second reply.
                for (PhoneNetwork.Msg m : network.messagesOf(me, 400)) arr.add(msgJson(m));
                o.add("messages", arr);
                reply(player, phoneId, o);
                Call c = callOf(me);
                if (c != null) reply(player, phoneId, callJson(server, c, me));
            }

            case "lookup" -> {
                // An empty or unknown number gives "exists" false and "name" "".
                String n = digits(req.has("number") ? req.get("number").getAsString() : "");
                JsonObject o = new JsonObject();
                o.addProperty("type", "lookup");
                o.addProperty("number", n);
                o.addProperty("exists", network.phones.containsKey(n));
                o.addProperty("name", network.holderNames.getOrDefault(n, ""));
                reply(player, phoneId, o);
            }

            case "send" -> {
                String to = digits(req.has("to") ? req.get("to").getAsString() : "");
                // The text is trimmed, silently dropped when empty, and cut to 500 characters. The
                // recipient must exist in phones before the message is stored.
                String text = req.has("text") ? req.get("text").getAsString().trim() : "";
                if (text.isEmpty()) return;
                if (text.length() > 500) text = text.substring(0, 500);
                if (!network.phones.containsKey(to)) {
                    reply(player, phoneId, error("Le numéro " + pretty(to) + " n'existe pas."));
                    return;
                }
                PhoneNetwork.Msg m = network.addMessage(me, to, text, player.method_5477().getString());
                JsonObject o = new JsonObject();
                o.addProperty("type", "message");
                o.add("msg", msgJson(m));
                reply(player, phoneId, o);
                // A message to one's own number is stored once and sent back once, so the second
                // send is skipped.
                if (!to.equals(me)) send(server, to, o);
            }

            case "call" -> {
                String to = digits(req.has("to") ? req.get("to").getAsString() : "");
                // The checks run in order: self-call, unknown number, caller already busy, callee
                // offline, line busy. Each failure returns one error and creates no call.
                if (to.equals(me)) {
                    reply(player, phoneId, error("Tu ne peux pas t'appeler toi-même !"));
                    return;
                }
                if (!network.phones.containsKey(to)) {
                    reply(player, phoneId, error("Le numéro " + pretty(to) + " n'existe pas."));
                    return;
                }
                if (callOf(me) != null) {
                    reply(player, phoneId, error("Tu es déjà en appel."));
                    return;
                }
                class_3222 target = holderOf(server, to);
                if (target == null) {
                    reply(player, phoneId, error("Ton correspondant est injoignable (hors ligne ou téléphone rangé ailleurs)."));
                    return;
                }
                if (callOf(to) != null) {
                    reply(player, phoneId, error("Ligne occupée."));
                    return;
                }
                // toPlayer is whoever holds the callee's phone at dial time; answer may replace
                // it.
                Call c = new Call(nextCallId++, me, to, player.method_5667(), target.method_5667());
                CALLS.put(c.id, c);
                notifyCall(server, c);
            }

            case "answer" -> {
                Call c = callOf(me);
                // Only the callee of a call that is still ringing can answer; any other request is
                // ignored without a reply.
                if (c == null || !c.to.equals(me) || !c.state.equals("ringing")) return;
                c.state = "active";
                c.start = System.currentTimeMillis();
                c.toPlayer = player.method_5667(); // le téléphone décroché fait foi
                notifyCall(server, c);
                // Les deux correspondants le savent : ce qu'ils se disent désormais
                // n'atteint que l'autre, via l'événement de chat enregistré dans init().
                class_2561 info = class_2561.method_43470("📞 Appel en cours : ce que tu écris dans le chat (T) "
                        + "n'est lu que par ton correspondant.").method_27692(class_124.field_1075);
                // The notice goes to both sides, including a caller who is no longer online, who
                // is simply skipped.
                for (UUID u : new UUID[]{c.fromPlayer, c.toPlayer}) {
                    class_3222 p = server.method_3760().method_14602(u);
                    if (p != null) p.method_7353(info, false);
                }
            }

            // Either side can end the call. "decline" always gives "Appel refusé". "hangup" by the
            // caller while the call is still ringing gives "Appel annulé", and every other hang-up
            // gives "Appel terminé".
            case "decline", "hangup" -> {
                Call c = callOf(me);
                if (c == null) return;
                CALLS.remove(c.id);
                String reason = action.equals("decline") ? "Appel refusé"
                        : (c.state.equals("ringing") && c.from.equals(me) ? "Appel annulé" : "Appel terminé");
                notifyEnded(server, c, reason);
            }
            // Unknown actions are ignored, but the number assignment above has already run.
            default -> {}
        }
    }
}
