/*
 * Drives the phone feature through the test host and checks the wording each rule reports back.
 * Requests reach the network as small JSON strings sent through request(); their effects are read
 * back from the drained console, where overlay lines are the messages shown to the local player,
 * and from the scripts run in the phone's browser. The console is drained on each read, so every
 * test reads output once per step and keeps what it needs. Calls, messages, the saved network,
 * alarms and the photo folder are each covered by their own test.
 */
package com.alnemex.phone;

import static com.alnemex.Phones.number;
import static com.alnemex.Phones.phone;
import static com.alnemex.Phones.request;
import static com.belvivia.TestHost.output;
import static com.belvivia.TestHost.reset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alnemex.Phones;
import com.alnemex.client.OsFiles;
import com.alnemex.client.PhoneAlarms;
import com.alnemex.client.PhoneBrowsers;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonParser;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PhoneRulesTest {
    /**
     * One host is shared by every test in the class, so numbers, messages and players stay from
     * one test to the next.
     */
    private final Host h = Host.get();

    /**
     * Runs after each test so that whatever Phones.leaveAll clears does not carry into the next
     * test.
     */
    @AfterEach
    void leave() {
        Phones.leaveAll();
    }

    /**
     * The number is pasted into the JSON as it is, so it must hold no quote or backslash.
     */
    private void call(String name, String id, String to) {
        request(name, id, "{\"a\":\"call\",\"to\":\"" + to + "\"}");
    }

    /**
     * Drains the console, so overlay lines read here are gone for any later output() call; the 9
     * characters cut are the "overlay: " prefix.
     */
    private List<String> overlays() {
        return output().stream().filter(l -> l.startsWith("overlay: ")).map(l -> l.substring(9)).toList();
    }

    /**
     * Each call attempt adds one overlay line, so the expected list follows the call order one for
     * one.
     */
    @Test
    void callsAreRefusedWithTheirReason() {
        reset(200, 64, 20);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob"), bob = number(bobId);
        String cleoId = phone("Cleo"), cleo = number(cleoId);
        // A number assigned under a fresh key has no phone behind it, which makes it reachable in
        // the book but unreachable in practice.
        String ghost = PhoneNetwork.get(h.server).assign("ghost" + System.nanoTime());
        // Drops the lines printed while the phones were being set up.
        output();
        call(null, id, me);
        call(null, id, "01 23 45 67 89");
        call(null, id, ghost);
        // Bob ringing Cleo makes both of them busy, which gives the two busy replies that follow.
        call("Bob", bobId, cleo);
        call(null, id, cleo);
        call(null, id, bob);
        request("Cleo", cleoId, "{\"a\":\"decline\"}");
        // After Cleo's decline Bob is free again; his ring is the incoming-call line, and the call
        // placed next is refused because a ringing call already counts as being in a call.
        call("Bob", bobId, me);
        call(null, id, cleo);
        assertEquals(List.of("Tu ne peux pas t'appeler toi-même !", "Le numéro 01 23 45 67 89 n'existe pas.",
                "Ton correspondant est injoignable (hors ligne ou téléphone rangé ailleurs).",
                "Ligne occupée.", "Ligne occupée.", "📞 Appel entrant : Bob (" + PhoneServer.pretty(bob) + ")",
                "Tu es déjà en appel."), overlays());
    }

    /**
     * Walks one call through each way it can end: a hangup before it is answered, a decline, the
     * caller hanging up, a hangup after an answer, and the caller leaving the game.
     */
    @Test
    void callsEndWithTheirReason() {
        reset(210, 64, 20);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob"), bob = number(bobId);
        call(null, id, bob);
        // The caller sending answer does not connect its own call, so the hangup that follows
        // reports a cancelled call.
        request(null, id, "{\"a\":\"answer\"}");
        // Chat typed while this call is open is sent to Bob rather than to the server.
        h.chat("en attente");
        assertTrue(output().contains("chat to Bob: <Player> en attente"));
        request(null, id, "{\"a\":\"hangup\"}");
        // Copied because overlays() drains the console, and later lines are added to this same
        // list.
        List<String> seen = new ArrayList<>(overlays());
        call("Bob", bobId, me);
        request(null, id, "{\"a\":\"decline\"}");
        call("Bob", bobId, me);
        request("Bob", bobId, "{\"a\":\"hangup\"}");
        call("Bob", bobId, me);
        request(null, id, "{\"a\":\"answer\"}");
        request(null, id, "{\"a\":\"hangup\"}");
        call("Bob", bobId, me);
        seen.addAll(overlays());
        h.leave("Bob");
        // Bob leaving while his call rings ends it as cut; the 25 ticks give the host time to
        // notice.
        h.tick(25);
        // Drained once and used twice, since a second drain would come back empty.
        List<String> out = output();
        // No sound line at pitch 1.2 is printed once the ringing caller has gone.
        assertFalse(out.contains("sound field_14725 (pitch 1.2)"));
        seen.addAll(out.stream().filter(l -> l.startsWith("overlay: ")).map(l -> l.substring(9)).toList());
        String ring = "📞 Appel entrant : Bob (" + PhoneServer.pretty(bob) + ")";
        assertEquals(List.of("📞 Appel annulé", ring, "📞 Appel refusé", ring, "📞 Appel annulé", ring,
                "📞 Appel terminé", ring, "📞 Appel coupé"), seen);
    }

    private static String send(String to, String text) {
        return "{\"a\":\"send\",\"to\":\"" + to + "\",\"text\":\"" + text + "\"}";
    }

    @Test
    void messagesAreTrimmedCutRefusedAndSyncedLast400() {
        reset(220, 64, 20);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob"), bob = number(bobId);
        PhoneNetwork net = PhoneNetwork.get(h.server);
        MCEFBrowser b = (MCEFBrowser) PhoneBrowsers.existing(id).browser;
        // The network is shared across tests, so only messages above the highest id present now
        // belong to this test.
        long last = net.messages.stream().mapToLong(PhoneNetwork.Msg::id).max().orElse(0);
        // Text made only of spaces is dropped.
        request(null, id, send(bob, "   "));
        // 600 characters are stored cut to the first 500.
        request(null, id, send(bob, "x".repeat(600)));
        // An unknown number is refused with an overlay; its digits come back grouped in pairs.
        request(null, id, send("0123456789", "allo"));
        // A request naming Bob but carrying the local player's phone id stores nothing.
        request("Bob", id, send(bob, "volé"));
        // Sending to one's own number is allowed and is stored like any other message.
        request(null, id, send(me, "note"));
        assertEquals(List.of("x".repeat(500), "note"),
                net.messages.stream().filter(m -> m.id() > last).map(PhoneNetwork.Msg::text).toList());
        assertEquals(List.of("Le numéro 01 23 45 67 89 n'existe pas."), overlays());
        // The stored note is pushed to the sender's browser exactly once.
        assertEquals(1, b.getScripts().stream().filter(s -> s.contains("\"text\":\"note\"")).count());
        h.use();
        // After h.use(), a message from Bob prints no 💬 chat line.
        request("Bob", bobId, send(me, "vu"));
        assertFalse(output().stream().anyMatch(l -> l.startsWith("chat: 💬")));
        for (int i = 0; i < 400; i++) net.addMessage(bob, me, "m" + i, "Bob");
        request(null, id, "{\"a\":\"sync\"}");
        List<String> net2 = b.getScripts().stream().filter(s -> s.startsWith("window.__net&&__net(")).toList();
        String s = net2.get(net2.size() - 1);
        // 20 characters is the length of the "window.__net&&__net(" prefix, and the last two
        // characters close the call, which leaves only the JSON argument.
        var msgs = JsonParser.parseString(s.substring(20, s.length() - 2)).getAsJsonObject().getAsJsonArray("messages");
        // Sync sends only the newest 400 messages, oldest first, so the earlier test messages are
        // left out and m0 opens the list.
        assertEquals(400, msgs.size());
        assertEquals("m0", msgs.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("m399", msgs.get(399).getAsJsonObject().get("text").getAsString());
    }

    @Test
    void networkSurvivesNbtAndIdsKeepRisingPastTheTrim() {
        // A network built alone, not taken from the server, so its ids start afresh.
        PhoneNetwork n = new PhoneNetwork();
        String a = n.assign("a"), c = n.assign("c");
        // Assigning the same key again returns the number it already has.
        assertEquals(a, n.assign("a"));
        for (int i = 0; i < 5001; i++) n.addMessage(a, c, "t" + i, "Ana");
        // 5001 adds keep only 5000 messages; the oldest, id 1, is dropped, so the list now opens
        // at id 2.
        assertEquals(5000, n.messages.size());
        assertEquals(2, n.messages.get(0).id());
        class_2487 nbt = n.method_75(new class_2487(), null);
        // NextId is forced to 0 in the saved data to show that reading it back does not rely on
        // that field.
        nbt.method_10544("NextId", 0);
        // The stored messages end at id 5001, so the next message read back still gets 5002 and
        // ids never go back below ones already kept.
        assertEquals(5002, PhoneNetwork.fromNbt(nbt, null).addMessage(c, a, "r", "").id());
    }

    @Test
    void alarmRingsOnceInItsMinuteAndClockFilesLoad() throws Exception {
        reset(230, 64, 20);
        // Waits out second 59 so that the minute read next is still the current minute when the
        // tick runs.
        if (LocalTime.now().getSecond() == 59) Thread.sleep(1000);
        LocalTime t = LocalTime.now();
        String hm = "\"h\":" + t.getHour() + ",\"m\":" + t.getMinute();
        String id = "rules" + System.nanoTime(), saved = "saved" + System.nanoTime();
        // Two alarms at the current minute, one off and one on; the filter below also matches the
        // off label, so its absence is checked too.
        PhoneAlarms.update(id, "{\"alarms\":[{" + hm + ",\"on\":false,\"label\":\"" + id + "off\"},{" + hm + ",\"on\":true,\"label\":\"" + id + "\"}]}");
        // A clock file written for a second phone id, picked up by loadAll rather than by an
        // update.
        Files.writeString(Files.createDirectories(OsFiles.phoneDir(saved)).resolve("clock.json"),
                "{\"alarms\":[{" + hm + ",\"on\":true,\"label\":\"" + saved + "\"}]}");
        PhoneAlarms.loadAll();
        // Text that is not JSON leaves the alarms already set for this id in place, since it still
        // rings.
        PhoneAlarms.update(id, "pas du json");
        PhoneAlarms.tick(h.client);
        // Hours and minutes are zero-padded, so 9:05 shows as "09:05".
        String at = String.format("chat: 📱 ⏰ %02d:%02d — ", t.getHour(), t.getMinute());
        // Sorted because "rules…" comes before "saved…", which makes the order fixed whatever
        // order they ring in.
        assertEquals(List.of(at + id, at + saved),
                output().stream().filter(l -> l.startsWith("chat") && (l.contains(id) || l.contains(saved))).sorted().toList());
        // Both ids are cleared so their alarms cannot ring during a later test.
        PhoneAlarms.update(id, "{}");
        PhoneAlarms.update(saved, "{}");
    }

    @Test
    void photoListIsNewestFirstAndDeletionStaysInThePhotoFolder() throws Exception {
        String id = "rules" + System.nanoTime();
        Path photos = Files.createDirectories(OsFiles.photoDir(id));
        for (String n : List.of("photo_20240101_120000.png", "photo_20240102_080000.png", "photo_20240102_080000_1.png", "notes.txt")) {
            Files.writeString(photos.resolve(n), "");
        }
        Files.writeString(OsFiles.phoneDir(id).resolve("keep.png"), "");
        // A name that climbs out of the photo folder is refused and keep.png stays.
        OsFiles.deletePhoto(id, "../keep.png");
        // Only photo files are deleted; notes.txt stays after the request, and a null name is
        // ignored.
        OsFiles.deletePhoto(id, "notes.txt");
        OsFiles.deletePhoto(id, null);
        assertTrue(Files.exists(OsFiles.phoneDir(id).resolve("keep.png")));
        assertTrue(Files.exists(photos.resolve("notes.txt")));
        OsFiles.deletePhoto(id, "photo_20240102_080000.png");
        // The listing is rewritten after a deletion, newest first and without the text file; the
        // "_1" copy from the same second is listed before the earlier day.
        assertEquals("window.PHOTOS=[\"photo_20240102_080000_1.png\",\"photo_20240101_120000.png\"];\n",
                Files.readString(h.gameDir.resolve("alnemex/os/photos_" + id + ".js")));
    }
}
