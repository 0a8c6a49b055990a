/*
 * Checks PC rules, several of them without a full browsing session. It covers which updates the
 * server accepts, how the address bar rewrites typed text, the shape and drawing surface for each
 * facing, the JS built for game-mode keys, one-shot hash commands, portable OS URLs, and when page
 * cursor requests apply. litPc places and powers a PC. send delivers a payload as the local player
 * and returns the URL the server then holds.
 */
package com.alnemex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.alnemex.PcGeometry;
import com.alnemex.block.PcBlockEntity;
import com.alnemex.net.PcPowerPayload;
import com.alnemex.net.SetPcUrlPayload;
import com.belvivia.TestHost;
import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;

import host.Host;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

class PcRulesTest {
    private final Host h = TestHost.host();

    private class_2338 litPc(int x) {
        TestHost.reset(x + 0.5, 64, 0.5).give("alnemex:pc", null);
        class_2338 pos = TestHost.pos(x, 64, -2);
        // The plain use places the PC; the sneaking use powers it on.
        h.use(pos);
        h.sneak(true);
        h.use(pos);
        h.sneak(false);
        h.tick(1);
        return pos;
    }

    private String send(class_2338 pos, class_8710 payload) {
        ServerPlayNetworking.receive(h.player, payload);
        h.tick(1);
        return ((PcBlockEntity) h.server.method_30002().method_8321(pos)).getUrl();
    }

    @Test
    void serverStoresOnlyValidUrlsFromNearbyPlayersOfLitPcs() {
        class_2338 pos = litPc(170);
        assertEquals("https://ok/", send(pos, new SetPcUrlPayload(pos, "https://ok/")));
        for (String bad : List.of("ftp://x/", "javascript:alert(1)", "HTTPS://X/", "file:///etc/passwd", "https://" + "a".repeat(4089)))
            assertEquals("https://ok/", send(pos, new SetPcUrlPayload(pos, bad)), bad);
        String longest = "http://" + "a".repeat(4089);
        assertEquals(longest, send(pos, new SetPcUrlPayload(pos, longest)));
        assertEquals("alnemex-os:?pc=1", send(pos, new SetPcUrlPayload(pos, "alnemex-os:?pc=1")));
        // The player stands 64.1 blocks from the block centre along x, so both URL and power
        // updates are ignored. At 63.9 blocks both are taken.
        h.tp(170.5 - 64.1, 64.5, -1.5);
        assertEquals("alnemex-os:?pc=1", send(pos, new SetPcUrlPayload(pos, "https://far/")));
        assertEquals("alnemex-os:?pc=1", send(pos, new PcPowerPayload(pos, false)));
        h.tp(170.5 - 63.9, 64.5, -1.5);
        assertEquals("https://near/", send(pos, new SetPcUrlPayload(pos, "https://near/")));
        assertEquals("https://near/", send(pos, new PcPowerPayload(pos, true)));
        // Powering off clears the URL, and URL updates sent while the PC is off are not stored.
        assertEquals("", send(pos, new PcPowerPayload(pos, false)));
        assertEquals("", send(pos, new SetPcUrlPayload(pos, "https://off/")));
    }

    @Test
    void addressBarNormalizesWhatIsTyped() throws Exception {
        class_2338 pos = litPc(175);
        h.use(pos);
        h.tick(1);
        MCEFBrowser b = TestHost.shown();
        // A scheme is kept, a word with no dot is searched, and padded host text is trimmed and
        // gets https. Text with a space is searched with + and %26, and an empty bar goes home.
        Map<String, String> cases = Map.of(
            "http://plain", "http://plain",
            "localhost", "https://www.google.com/search?q=localhost",
            "  x.org/a  ", "https://x.org/a",
            "a.b c&d", "https://www.google.com/search?q=a.b+c%26d",
            "", OsFiles.home(pos));
        for (var c : cases.entrySet()) {
            h.click(150, 10, 0);
            h.key("end");
            for (int i = 0; i < 60; i++) h.key("backspace");
            h.type(c.getKey());
            h.key("enter");
            assertEquals(c.getValue(), b.getURL(), c.getKey());
            // Map iteration order is unspecified, so each case starts from about:blank and does
            // not depend on the previous one.
            h.page("about:blank");
            h.tick(1);
        }
        h.key("escape");
    }

    @Test
    void outlineAndScreenTurnWithEachFacing() {
        // Expected monitor boxes in sixteenths for each facing; the test scales the shape's boxes
        // by 16 before comparing.
        Map<class_2350, double[]> monitor = Map.of(
            class_2350.field_11043, new double[] { 1, 4, 9, 15, 13, 10.5 },
            class_2350.field_11034, new double[] { 5.5, 4, 1, 7, 13, 15 },
            class_2350.field_11039, new double[] { 9, 4, 1, 10.5, 13, 15 });
        class_2338 pos = TestHost.pos(3, 5, 7);
        for (var m : monitor.entrySet()) {
            class_2350 d = m.getKey();
            assertTrue(PcGeometry.shape(d).getBoxes().stream()
                .anyMatch(b -> Arrays.equals(Arrays.stream(b).map(v -> v * 16).toArray(), m.getValue())), d.toString());
            PcGeometry.Surface s = PcGeometry.surface(pos, d);
            // n is the facing's horizontal unit vector, and right must be n turned to (n.z, 0,
            // -n.x). For south at (125, 64, -2), the bottom-left corner is the centre plus
            // -0.40625 right, -0.05425 n and -0.21875 y, which gives (125.09375, 64.28125,
            // -1.55425).
            class_243 n = new class_243(d.method_10148(), 0, d.method_10165());
            class_243 fromCentre = s.bottomLeft().method_1020(class_243.method_24953(pos));
            assertEquals(1, s.right().method_1026(new class_243(n.field_1350, 0, -n.field_1352)), 1e-9, d.toString());
            assertEquals(1, s.normal().method_1026(n), 1e-9);
            assertEquals(-0.40625, fromCentre.method_1026(s.right()), 1e-9, d.toString());
            assertEquals(-0.05425, fromCentre.method_1026(n), 1e-9, d.toString());
            assertEquals(-0.21875, fromCentre.field_1351, 1e-9);
        }
    }

    @Test
    void keyJsMapsHandledKeysAndNothingElse() {
        // A key press becomes a script that calls __alnemexKey in every window through
        // __alnemexAll.
        assertEquals("window.__alnemexAll&&__alnemexAll(function(w){w.__alnemexKey&&w.__alnemexKey('keydown','a','KeyA',65)});",
            GameInput.keyJs(true, 65));
        // Letters and digits keep their codes, while 344, 341, 262 and 259 map to the page codes
        // 16, 17, 39 and 8.
        Map<Integer, String> keys = Map.of(90, "'keyup','z','KeyZ',90", 48, "'keyup','0','Digit0',48",
            57, "'keyup','9','Digit9',57", 344, "'keyup','Shift','ShiftRight',16", 341, "'keyup','Control','ControlLeft',17",
            262, "'keyup','ArrowRight','ArrowRight',39", 32, "'keyup',' ','Space',32", 259, "'keyup','Backspace','Backspace',8");
        keys.forEach((k, js) -> assertTrue(GameInput.keyJs(false, k).contains("__alnemexKey(" + js + ")"), js));
        // 47 and 58 lie just outside the digits 48 to 57, and 64 and 91 just outside the letters
        // 65 to 90. These and 256 and 290 yield null.
        for (int k : new int[] { 47, 58, 64, 91, 256, 290 }) assertNull(GameInput.keyJs(true, k), "" + k);
    }

    @Test
    void hashCommandIsTakenOnceDecodedAndClearedFromThePage() {
        MCEFBrowser b = MCEF.createBrowser("about:blank", false);
        HashCommand cmd = new HashCommand();
        // The command is URL-decoded and the hash is removed from the page with
        // history.replaceState.
        assertEquals("open wall", cmd.take("file:///os/index.html#alnemex:open%20wall", b));
        assertEquals(List.of("history.replaceState(null,'',location.pathname+location.search);"), b.getScripts());
        // The same URL is ignored until a URL without the command is seen, after which the command
        // is taken again.
        assertNull(cmd.take("file:///os/index.html#alnemex:open%20wall", b));
        assertNull(cmd.take("file:///os/index.html", b));
        assertEquals("open wall", cmd.take("file:///os/index.html#alnemex:open%20wall", b));
        // Text that cannot be decoded, such as 100%, is returned as it stands.
        assertEquals("100%", cmd.take("x#alnemex:100%", b));
        assertNull(cmd.take(null, b));
        b.close();
    }

    @Test
    void osUrlsArePortableAndHomeNamesThePc() {
        String base = OsFiles.base();
        assertTrue(base.startsWith("file:") && base.endsWith("/alnemex/os/index.html"), base);
        // home appends ?pc= with the coordinates joined by underscores, negatives included.
        assertEquals(base + "?pc=-5_64_12", OsFiles.home(TestHost.pos(-5, 64, 12)));
        // Only the local base is swapped for alnemex-os: and back. Other URLs pass through
        // unchanged, and null stays null.
        assertEquals("alnemex-os:?pc=1_2_3#x", OsFiles.toPortable(base + "?pc=1_2_3#x"));
        assertEquals(base + "?pc=1_2_3#x", OsFiles.fromPortable("alnemex-os:?pc=1_2_3#x"));
        for (String other : List.of("https://x.org/alnemex-os:", "file:///elsewhere/index.html"))
            assertEquals(List.of(other, other), List.of(OsFiles.toPortable(other), OsFiles.fromPortable(other)));
        assertNull(OsFiles.toPortable(null));
        assertNull(OsFiles.fromPortable(null));
    }

    @Test
    void pageCursorAppliesOnlyWhileItsScreenIsOpenOutsideGameMode() throws Exception {
        class_2338 pos = litPc(175);
        h.use(pos);
        h.tick(1);
        MCEFBrowser b = TestHost.shown();
        // A cursor request applies while the screen is open. After F6 enters game mode, and after
        // the screen closes, requests are ignored, so the cursor stays 2.
        b.pageRequestsCursor(2);
        assertEquals(2, b.getCursor().id());
        h.key("f6");
        b.pageRequestsCursor(3);
        h.key("escape");
        b.pageRequestsCursor(4);
        assertEquals(2, b.getCursor().id());
    }
}
