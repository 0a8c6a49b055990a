/*
 * Exercises phones end to end: the id and number given on first use, the phone screen and its
 * browser, and messages and calls between players through PhoneNetwork. It also covers the camera,
 * alarms and timers, the page drawn on a held phone, and the saved network. Phone pages issue
 * commands by loading their home URL with a #alnemex: hash; command reproduces that on the phone's
 * own browser, and lastNet parses the latest __net reply script. Other players join by name
 * through Phones. leave runs after every test, so calls end and no screen stays open before the
 * next test resets at its own x.
 */
package com.alnemex;

import static com.alnemex.Phones.number;
import static com.alnemex.Phones.phone;
import static com.alnemex.Phones.request;
import static com.belvivia.TestHost.output;
import static com.belvivia.TestHost.reset;
import static com.belvivia.TestHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alnemex.client.OsFiles;
import com.alnemex.client.PhoneBrowsers;
import com.alnemex.phone.PhoneNetwork;
import com.alnemex.phone.PhoneServer;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Frame;
import host.Host;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_26;
import net.minecraft.class_5498;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PhoneTest {
    private final Host h = Host.get();

    @AfterEach
    void leave() {
        Phones.leaveAll();
    }

    /**
     * This phone's own page sends a command as its script does (a #alnemex: hash, then the plain page again);
     * with the screen closed, host.page would take the nearest browser drawn, maybe another area's.
     */
    private MCEFBrowser command(String id, String cmd) {
        MCEFBrowser b = (MCEFBrowser) PhoneBrowsers.existing(id).browser;
        b.loadURL(OsFiles.phoneHome(id) + "#alnemex:" + URLEncoder.encode(cmd, StandardCharsets.UTF_8));
        // Three ticks let the command be handled. Reloading the plain page afterwards lets a later
        // identical command be taken again, since a hash repeated with no plain URL in between is
        // ignored.
        h.tick(3);
        b.loadURL(OsFiles.phoneHome(id));
        h.tick(1);
        return b;
    }

    private static JsonObject lastNet(MCEFBrowser b) {
        List<String> net = b.getScripts().stream().filter(s -> s.startsWith("window.__net&&__net(")).toList();
        String s = net.get(net.size() - 1);
        // Reply scripts read window.__net&&__net(<json>); so a 20-character prefix and the closing
        // "); " are cut off, leaving the JSON object. Only the latest reply is parsed.
        return JsonParser.parseString(s.substring(20, s.length() - 2)).getAsJsonObject();
    }

    @Test
    void phoneGetsIdAndNumberThenOpens() throws Exception {
        reset(200, 64, 0);
        h.give("alnemex:phone", null);
        // The first use starts the phone. One tick later, slot 0 carries an id and a number of the
        // form 06 or 07 plus eight digits, registered to holder Player.
        h.use();
        assertTrue(output().contains("action bar: Le téléphone démarre…"));
        h.tick(1);
        class_1799 first = h.client.field_1724.method_31548().method_5438(0);
        String id = first.method_57824(ModRegistry.PHONE_ID), number = first.method_57824(ModRegistry.PHONE_NUMBER);
        assertTrue(number.matches("0[67]\\d{8}"), number);
        assertEquals(number, number(id));
        assertEquals("Player", PhoneNetwork.get(h.server).holderNames.get(number));
        // The inventory view logs a line with the number in PhoneServer.pretty form.
        h.inv();
        assertTrue(output().stream().anyMatch(l -> l.contains("Numéro : " + PhoneServer.pretty(number))));
        // The second use, with the phone set up, opens the phone screen.
        h.use();
        assertTrue(output().contains("screen opened: PhoneScreen \"Téléphone\""));
        h.key("escape");

        // A second new phone lands in slot 0 and gets its own id and number, while the first
        // phone, moved to slot 1, keeps its number.
        h.give("alnemex:phone", null);
        h.tick(41);
        class_1799 second = h.client.field_1724.method_31548().method_5438(0);
        assertNotEquals(id, second.method_57824(ModRegistry.PHONE_ID));
        assertNotEquals(number, second.method_57824(ModRegistry.PHONE_NUMBER));
        assertEquals(number, h.client.field_1724.method_31548().method_5438(1).method_57824(ModRegistry.PHONE_NUMBER));
    }

    @Test
    void phoneScreenShowsItsPageKeptWhileInInventory() throws Exception {
        reset(210, 64, 0);
        String id = phone(null);
        h.use();
        h.tick(1);
        MCEFBrowser b = shown();
        assertEquals(OsFiles.phoneHome(id), b.getURL());
        // The browser is portrait at 420 by 890, and a script pushes the player's position to the
        // page.
        assertEquals(List.of(420, 890), List.of(b.getWidth(), b.getHeight()));
        assertTrue(b.getScripts().stream().anyMatch(s -> s.startsWith("window.__mcUpdate&&__mcUpdate({x:210,y:64,z:0,")));
        // Screen (200, 100) maps to page (149, 389).
        h.click(200, 100, 0);
        h.type("a");
        assertTrue(b.getInput().containsAll(List.of("press 149 389 0", "release 149 389 0", "typed a")), b.getInput().toString());
        // Buttons at y 222, traced from the URLs: x 164 on the home page runs __phoneHome and
        // elsewhere loads home, x 196 loads home, and x 230 reloads. F7 swaps the browser to 890
        // by 420.
        h.click(164, 222, 0);
        assertTrue(b.getScripts().contains("window.__phoneHome&&__phoneHome();"));
        h.page("https://example.com/");
        h.click(164, 222, 0);
        assertEquals(OsFiles.phoneHome(id), b.getURL());
        h.page("https://example.com/");
        h.click(196, 222, 0);
        assertEquals(OsFiles.phoneHome(id), b.getURL());
        h.click(230, 222, 0);
        assertEquals(1, b.getReloads());
        h.key("f7");
        assertEquals(List.of(890, 420), List.of(b.getWidth(), b.getHeight()));
        h.key("escape");
        assertTrue(output().contains("screen closed"));

        // In slot 5 the phone's browser survives even with lastInInventory forced to 0. Once the
        // phone is out of the inventory, the browser closes within 20 ticks.
        class_1799 stack = h.player.method_31548().method_5438(0);
        h.player.method_31548().setStack(0, class_1799.EMPTY);
        h.player.method_31548().setStack(5, stack);
        h.tick(1);
        PhoneBrowsers.existing(id).lastInInventory = 0;
        h.tick(20);
        assertFalse(b.isClosed());
        h.player.method_31548().setStack(5, class_1799.EMPTY);
        h.tick(1);
        PhoneBrowsers.existing(id).lastInInventory = 0;
        h.tick(20);
        assertTrue(b.isClosed());
        // Putting the phone back and using it creates a new browser that keeps the landscape size
        // chosen earlier.
        h.player.method_31548().setStack(0, stack);
        h.tick(1);
        h.use();
        MCEFBrowser again = shown();
        assertNotEquals(b, again);
        assertEquals(List.of(890, 420), List.of(again.getWidth(), again.getHeight()));
    }

    @Test
    void messagesAreDeliveredWithChatLineAndKeptForOfflinePhones() throws Exception {
        reset(220, 64, 0);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob"), bob = number(bobId);
        class_1799 bobPhone = h.server.method_3760().byName("Bob").method_31548().method_5438(0);
        h.use();
        MCEFBrowser b = command(id, "net:{\"a\":\"send\",\"to\":\"" + bob + "\",\"text\":\"  salut  \"}");
        // Surrounding spaces are trimmed, so "  salut  " is stored as salut.
        assertEquals("salut", lastNet(b).getAsJsonObject("msg").get("text").getAsString());
        h.key("escape");
        h.leave("Bob");
        // Bob has left, so this message is only kept in the network, and messagesOf(bob, 9)
        // returns both messages in order.
        command(id, "net:{\"a\":\"send\",\"to\":\"" + bob + "\",\"text\":\"tu es là ?\"}");
        assertEquals(List.of("salut", "tu es là ?"),
                PhoneNetwork.get(h.server).messagesOf(bob, 9).stream().map(PhoneNetwork.Msg::text).toList());
        h.join("Bob").method_31548().setStack(0, bobPhone);
        output();
        // Bob rejoins holding his phone. His reply gives Player a chat line with Bob's name and
        // pretty number, a pitch-1.6 sound and a __net msg.
        request("Bob", bobId, "{\"a\":\"send\",\"to\":\"" + me + "\",\"text\":\"oui\"}");
        List<String> out = output();
        assertTrue(out.contains("chat: 💬 Bob (" + PhoneServer.pretty(bob) + ") : oui"), out.toString());
        assertTrue(out.contains("sound field_14622 (pitch 1.6)"));
        assertEquals("oui", lastNet(b).getAsJsonObject("msg").get("text").getAsString());
        // sync returns Player's number, name and the three messages exchanged.
        command(id, "net:{\"a\":\"sync\"}");
        JsonObject state = lastNet(b);
        assertEquals(me, state.get("number").getAsString());
        assertEquals("Player", state.get("name").getAsString());
        assertEquals(3, state.getAsJsonArray("messages").size());
    }

    @Test
    void callRingsIsAnsweredKeepsChatPrivateAndEnds() throws Exception {
        reset(230, 64, 0);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob");
        h.join("Cleo");
        output();
        request("Bob", bobId, "{\"a\":\"call\",\"to\":\"" + me + "\"}");
        // After 21 ticks the incoming-call overlay has shown and two ring sounds have been logged.
        h.tick(21);
        List<String> out = output();
        assertTrue(out.contains("overlay: 📞 Appel entrant : Bob (" + PhoneServer.pretty(number(bobId)) + ")"), out.toString());
        assertEquals(2, out.stream().filter(l -> l.equals("sound field_14725 (pitch 1.2)")).count());
        // Answering logs the "Appel en cours" chat line for both Player and Bob.
        command(id, "net:{\"a\":\"answer\"}");
        out = output();
        assertTrue(out.stream().anyMatch(l -> l.startsWith("chat: 📞 Appel en cours")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("chat to Bob: 📞 Appel en cours")));
        h.chat("secret");
        // During the call, Player's chat goes only to Player and Bob with the 📞 prefix, and Cleo
        // gets nothing.
        assertEquals(Set.of("chat: 📞 Player : secret", "chat to Bob: 📞 Player : secret"), Set.copyOf(output()));
        request("Bob", bobId, "{\"a\":\"hangup\"}");
        assertTrue(output().contains("overlay: 📞 Appel terminé"));
        h.chat("public");
        // After Bob hangs up, chat is public again and reaches Cleo in plain form.
        assertTrue(output().contains("chat to Cleo: <Player> public"));
    }

    @Test
    void cameraSavesPhotosSwitchesToSelfieAndDeletes() throws Exception {
        reset(240, 64, 0);
        String id = phone(null);
        h.use();
        // The camera command sets the client option field_1842. The click takes one photo, v
        // switches the perspective to field_26666, and enter takes a second photo.
        MCEFBrowser b = command(id, "camera");
        assertTrue(h.client.field_1690.field_1842);
        h.click(200, 100, 0);
        h.tick(1);
        h.key("v");
        h.key("enter");
        h.tick(1);
        assertEquals(class_5498.field_26666, h.client.field_1690.method_31044());
        h.frame();
        // The overlay text names selfie mode after v.
        assertTrue(h.lastScreenDraw().getDrawn().stream().anyMatch(d -> "Appareil photo · selfie".equals(d.text())));
        List<String> photos;
        try (Stream<Path> s = Files.list(OsFiles.photoDir(id))) {
            photos = s.map(p -> p.getFileName().toString()).sorted().toList();
        }
        assertEquals(2, photos.size());
        // File names are photo_ followed by 8 and 6 digits, with an optional _1, so two photos
        // sort in order.
        assertTrue(photos.get(0).matches("photo_\\d{8}_\\d{6}(_1)?\\.png"), photos.toString());
        assertEquals(2, output().stream().filter(l -> l.equals("sound field_15015 (pitch 1.8)")).count());
        Path list = h.gameDir.resolve("alnemex/os/photos_" + id + ".js");
        assertTrue(Files.readString(list).contains(photos.get(1)));
        // A right click leaves the camera, restores perspective field_26664 and asks the page to
        // refresh its photo list.
        h.click(200, 100, 1);
        assertFalse(h.client.field_1690.field_1842);
        assertEquals(class_5498.field_26664, h.client.field_1690.method_31044());
        assertTrue(b.getScripts().contains("window.__alnemexPhotos&&__alnemexPhotos();"));
        // delphoto removes both the file and its entry in the photos list script.
        command(id, "delphoto:" + photos.get(0));
        assertFalse(Files.exists(OsFiles.photoDir(id).resolve(photos.get(0))));
        assertFalse(Files.readString(list).contains(photos.get(0)));
        h.key("escape");
    }

    @Test
    void alarmAndTimerRingOnceWithBell() throws Exception {
        reset(250, 64, 0);
        String id = phone(null);
        h.use();
        // At second 59 it waits a second so the minute read next cannot roll over before the
        // command is handled.
        if (LocalTime.now().getSecond() == 59) Thread.sleep(1000);
        LocalTime t = LocalTime.now();
        // An alarm set for the current minute and a timer that ended 1 ms ago must both fire
        // within 150 ticks.
        command(id, "alarms:{\"alarms\":[{\"h\":" + t.getHour() + ",\"m\":" + t.getMinute() + ",\"on\":true,\"label\":\"Réveil\"}],"
                + "\"timerEnd\":" + (System.currentTimeMillis() - 1) + "}");
        Path clock = OsFiles.phoneDir(id).resolve("clock.json");
        assertTrue(Files.readString(clock).contains("Réveil"));
        h.tick(150);
        List<String> out = output();
        String alarm = String.format("⏰ %02d:%02d — Réveil", t.getHour(), t.getMinute());
        // Each alarm and timer message appears exactly once, the bell sounds 14 times in total,
        // and timerEnd is reset to 0 in clock.json.
        assertEquals(1, out.stream().filter(l -> l.equals("chat: 📱 " + alarm)).count(), out.toString());
        assertTrue(out.contains("overlay: " + alarm));
        assertEquals(1, out.stream().filter(l -> l.equals("chat: 📱 ⏰ Minuteur terminé !")).count());
        assertEquals(14, out.stream().filter(l -> l.equals("sound field_14793 (pitch 1.4)")).count());
        assertEquals(0, JsonParser.parseString(Files.readString(clock)).getAsJsonObject().get("timerEnd").getAsLong());
        // Empties the alarm list so the phone's clock file does not keep an alarm set.
        command(id, "alarms:{\"alarms\":[]}");
        h.key("escape");
    }

    @Test
    void netCommandIsHandledWithTheScreenClosed() throws Exception {
        reset(260, 64, 0);
        String id = phone(null);
        String bob = number(phone("Bob"));
        // A lookup given a pretty number is handled with no screen open, and the reply carries the
        // plain number, exists and the holder name.
        MCEFBrowser b = command(id, "net:{\"a\":\"lookup\",\"number\":\"" + PhoneServer.pretty(bob) + "\"}");
        assertEquals(null, h.client.field_1755);
        JsonObject o = lastNet(b);
        assertEquals("lookup", o.get("type").getAsString());
        assertEquals(bob, o.get("number").getAsString());
        assertTrue(o.get("exists").getAsBoolean());
        assertEquals("Bob", o.get("name").getAsString());
    }

    @Test
    void heldPhoneShowsItsPageInPortraitThenLandscape() throws Exception {
        reset(270, 64, 0);
        String id = phone(null);
        h.frame();
        // A held phone draws its page 0.426 wide and 0.916 tall; after F7 the two spans swap.
        assertEquals(List.of(0.426f, 0.916f), pageSize(id));
        h.use();
        h.key("f7");
        h.key("escape");
        h.frame();
        assertEquals(List.of(0.916f, 0.426f), pageSize(id));
    }

    /**
     * Finds the drawn buffer whose texture is this phone's, checks that it shows the phone home,
     * and returns its extent along the first two vertex components.
     */
    private List<Float> pageSize(String id) {
        Frame.Buffer page = h.lastWorldFrame().buffers().stream()
                .filter(f -> PhoneBrowsers.existing(id).textureId.equals(f.layer().texture())).findFirst().orElseThrow();
        assertEquals(OsFiles.phoneHome(id), h.browserOf(page.layer().texture()).getURL());
        return List.of(span(page, 0), span(page, 1));
    }

    /**
     * Rounds the extent to thousandths so float noise cannot break equality: for example, 0.4259
     * becomes 0.426.
     */
    private static float span(Frame.Buffer b, int axis) {
        double min = b.vertices().stream().mapToDouble(v -> v[axis]).min().getAsDouble();
        double max = b.vertices().stream().mapToDouble(v -> v[axis]).max().getAsDouble();
        return Math.round((max - min) * 1000) / 1000f;
    }

    @Test
    void networkIsSavedAndReadBack() throws Exception {
        reset(280, 64, 0);
        String id = phone(null), me = number(id);
        String bobId = phone("Bob");
        request("Bob", bobId, "{\"a\":\"send\",\"to\":\"" + me + "\",\"text\":\"gardé\"}");
        // Saves, then reads alnemex_phones from world/data into a separate instance, which must
        // match the live numbers, phones, holder names and messages.
        h.server.save();
        PhoneNetwork live = PhoneNetwork.get(h.server);
        PhoneNetwork read = new class_26(h.gameDir.resolve("world/data")).method_17924(PhoneNetwork.TYPE, "alnemex_phones");
        assertEquals(live.numbers, read.numbers);
        assertEquals(live.phones, read.phones);
        assertEquals(live.holderNames, read.holderNames);
        assertEquals(live.messages, read.messages);
        assertEquals("gardé", read.messagesOf(me, 1).get(0).text());
        long last = live.messages.get(live.messages.size() - 1).id();
        // The next message id on the read copy continues from the last live id plus one.
        assertEquals(last + 1, read.addMessage(me, me, "x", "Player").id());
    }
}
