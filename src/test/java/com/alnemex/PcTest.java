/*
 * Drives a PC block end to end through the shared test host. It places the PC, toggles power with
 * sneak-use, opens its screen, types in the address bar and clicks toolbar buttons. It then checks
 * what reaches the server block entity, the client copy, the drawn monitor and the browser's input
 * log. Each test works at its own x column. The output log is read after each step that writes to
 * it, so exact-list assertions see only the lines of their own step.
 */
package com.alnemex;

import static org.junit.jupiter.api.Assertions.*;

import com.alnemex.block.PcBlock;
import com.alnemex.block.PcBlockEntity;
import com.alnemex.client.PcBrowsers;
import com.alnemex.client.PcScreen;
import com.alnemex.net.SetPcUrlPayload;
import com.belvivia.TestHost;
import com.cinemamod.mcef.MCEFBrowser;

import host.Frame;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PcTest {
    private final Host h = TestHost.host();

    /**
     * Resets the player at (x+0.5, 64, 0.5) with a PC item and uses it on (x, 64, -2). One tick
     * lets the placement land, and the log is drained so later comparisons start empty.
     */
    private class_2338 place(int x) {
        TestHost.reset(x + 0.5, 64, 0.5).give("alnemex:pc", null);
        class_2338 pos = TestHost.pos(x, 64, -2);
        h.use(pos);
        h.tick(1);
        TestHost.output();
        return pos;
    }

    private class_2680 state(class_2338 pos) {
        // Reads from the server world obtained with method_30002, not from the client's copy.
        return h.server.method_30002().method_8320(pos);
    }

    private boolean lit(class_2338 pos) {
        return state(pos).method_11654(PcBlock.LIT);
    }

    /**
     * Takes the world as a parameter so tests can compare the URL stored on the server with the
     * one synced to the client world, field_1687.
     */
    private static String url(class_1937 world, class_2338 pos) {
        return ((PcBlockEntity) world.method_8321(pos)).getUrl();
    }

    /**
     * Focuses the address bar at (150, 10), jumps to the end and sends 80 backspaces, which clears
     * up to 80 characters before the new text is typed.
     */
    private void address(String text) throws Exception {
        h.click(150, 10, 0);
        h.key("end");
        for (int i = 0; i < 80; i++) h.key("backspace");
        h.type(text);
        h.key("enter");
    }

    private boolean captured() {
        return GLFW.glfwGetInputMode(h.client.method_22683().method_4490(), GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED;
    }

    @Test
    void placedPcFacesThePlayerUnlitWithItsOutlineTurned() {
        class_2338 pos = place(110);
        class_2680 s = state(pos);
        // The player stands at z 0.5 and the block at z -2, so a PC facing the player reads south,
        // unlit and with zero light.
        assertEquals("alnemex:pc[facing=south,lit=false]", s.toString());
        assertEquals(0, s.getLuminance());
        // The expected box in sixteenths spans x 1 to 15, y 4 to 13 and z 5.5 to 7, the shape
        // turned for a south facing.
        assertTrue(s.getOutlineShape(h.server.method_30002(), pos).getBoxes().stream()
            .anyMatch(b -> Arrays.equals(b, new double[] { 1 / 16.0, 0.25, 5.5 / 16, 15 / 16.0, 13 / 16.0, 7 / 16.0 })));
    }

    @Test
    void sneakUseTogglesPowerAndPlainUseOpensTheScreen() throws Exception {
        class_2338 pos = place(115);
        h.sneak(true);
        h.use(pos);
        // The first sneak-use powers the PC on with a pitch-1.6 sound, and the lit state gives
        // luminance 6.
        assertEquals(List.of("action bar: PC allumé", "sound field_14703 at 115 64 -2 (pitch 1.6)"), TestHost.output());
        assertEquals(6, state(pos).getLuminance());
        // A URL is stored while the PC is lit so that the next power-off can be seen clearing it,
        // on the client copy as well.
        ServerPlayNetworking.receive(h.player, new SetPcUrlPayload(pos, "https://example.com/"));
        h.tick(1);
        h.use(pos);
        assertEquals(List.of("action bar: PC éteint", "sound field_19344 at 115 64 -2 (pitch 1.2)"), TestHost.output());
        assertFalse(lit(pos));
        assertEquals("", url(h.client.field_1687, pos));
        h.sneak(false);
        // A plain use on an unlit PC both powers it on and opens PcScreen.
        h.use(pos);
        assertTrue(lit(pos));
        assertInstanceOf(PcScreen.class, h.client.field_1755);
        h.key("escape");
    }

    @Test
    void pcScreenBrowsesAndForwardsInputInBothModes() throws Exception {
        class_2338 pos = place(120);
        h.use(pos);
        h.tick(1);
        MCEFBrowser b = TestHost.shown();
        String home = b.getURL();
        // The home page is the local OS index, with the PC's coordinates joined by underscores:
        // 120_64_-2.
        assertTrue(home.endsWith("/alnemex/os/index.html?pc=120_64_-2"), home);
        assertEquals(List.of(1300, 800), List.of(b.getWidth(), b.getHeight()));
        address("example.com");
        assertEquals("https://example.com", b.getURL());
        address("cubeos");
        assertEquals(home, b.getURL());
        // Toolbar buttons at y 12, traced from the URLs: x 14 goes back, x 36 forward, x 58
        // reloads (giving 1 reload) and x 100 goes home.
        h.click(14, 12, 0);
        assertEquals("https://example.com", b.getURL());
        h.click(36, 12, 0);
        h.click(58, 12, 0);
        assertEquals(List.of(home, 1), List.of(b.getURL(), b.getReloads()));
        h.click(14, 12, 0);
        h.click(100, 12, 0);
        assertEquals(home, b.getURL());
        b.getInput().clear();
        // A click at screen (213, 127) reaches the page at (650, 400), the centre of the 1300 by
        // 800 page. Key a arrives as code 65, pressed then released.
        h.click(213, 127, 0);
        h.scroll(213, 127, 1);
        h.key("a");
        h.type("z");
        assertEquals(List.of("press 650 400 0", "release 650 400 0", "wheel 650 400 1.0", "key press 65", "key release 65", "typed z"),
            b.getInput());
        // The button at x 300 switches to a mode where (196, 200) maps to (314, 192). The finally
        // block clicks it again so a failed assertion does not leave that mode on.
        h.click(300, 12, 0);
        b.getInput().clear();
        try {
            h.click(196, 200, 0);
            assertEquals(List.of("press 314 192 0", "release 314 192 0"), b.getInput());
        } finally {
            h.click(300, 12, 0);
        }
        h.key("escape");
        assertNull(h.client.field_1755);
    }

    @Test
    void pageIsReportedStoredAndDrawnOnTheMonitor() throws Exception {
        class_2338 pos = place(125);
        h.use(pos);
        // After 41 ticks the server holds the home page in portable form, alnemex-os: plus the
        // query, rather than the local file URL.
        h.tick(41);
        assertEquals("alnemex-os:?pc=125_64_-2", url(h.server.method_30002(), pos));
        // Closing the screen after a page change syncs that URL to both the server and the client
        // block entities.
        h.page("https://example.org/");
        h.key("escape");
        h.tick(1);
        assertEquals("https://example.org/", url(h.server.method_30002(), pos));
        assertEquals("https://example.org/", url(h.client.field_1687, pos));
        // Picks the drawn buffer whose texture belongs to this PC's browser. Vertices 0 and 2 are
        // opposite corners: x runs 1.5/16 to 14.5/16, y 4.5/16 to 12.5/16, at z -1.55425, with
        // texture v flipped.
        Frame.Buffer page = h.lastWorldFrame().buffers().stream()
            .filter(f -> h.browserOf(f.layer().texture()) == PcBrowsers.existing(pos).browser).findFirst().orElseThrow();
        assertArrayEquals(new float[] { 125.09375f, 64.28125f, -1.55425f, 0, 1 }, page.vertices().get(0), 1e-4f);
        assertArrayEquals(new float[] { 125.90625f, 64.78125f, -1.55425f, 1, 0 }, page.vertices().get(2), 1e-4f);
        // A portable URL from the server is expanded to the local index on the client, even for
        // another PC's coordinates.
        ServerPlayNetworking.receive(h.player, new SetPcUrlPayload(pos, "alnemex-os:?pc=1_2_3"));
        h.tick(1);
        assertTrue(TestHost.shown().getURL().endsWith("/alnemex/os/index.html?pc=1_2_3"));
    }

    @Test
    void offButtonAndShutdownCommandPowerThePcOff() throws Exception {
        class_2338 pos = place(130);
        // Powers off twice: first with the button at (394, 12), then with the #alnemex:shutdown
        // hash. Each must close the screen, unlight the PC, clear the URL and play the power-off
        // sound.
        for (int i = 0; i < 2; i++) {
            h.use(pos);
            h.tick(40);
            if (i == 0) h.click(394, 12, 0);
            else h.page(TestHost.shown().getURL() + "#alnemex:shutdown");
            h.tick(2);
            assertNull(h.client.field_1755);
            assertFalse(lit(pos));
            assertEquals("", url(h.server.method_30002(), pos));
            assertTrue(TestHost.output().contains("sound field_19344 at 130 64 -2 (pitch 1.2)"));
        }
    }

    @Test
    void desktopListsWallpaperImagesAndOpenwallOpensTheirFolder() throws Exception {
        class_2338 pos = place(140);
        h.use(pos);
        // A nanoTime-based name keeps files left by earlier runs from satisfying the check.
        String name = "wall" + System.nanoTime();
        Path dir = Files.createDirectories(h.gameDir.resolve("alnemex/wallpapers"));
        for (String ext : List.of(".png", ".JPG", ".txt")) Files.writeString(dir.resolve(name + ext), "");
        h.tick(40);
        String js = Files.readString(h.gameDir.resolve("alnemex/os/wallpapers.js"));
        // After 40 ticks wallpapers.js lists .png and upper-case .JPG files but not .txt.
        assertTrue(js.contains(name + ".png") && js.contains(name + ".JPG") && !js.contains(name + ".txt"), js);
        TestHost.output();
        h.page(TestHost.shown().getURL() + "#alnemex:openwall");
        h.tick(1);
        assertEquals(List.of("open in file browser: " + dir), TestHost.output());
        h.key("escape");
    }

    @Test
    void gameModeCapturesTheCursorAndInjectsInput() throws Exception {
        class_2338 pos = place(135);
        h.use(pos);
        h.tick(1);
        MCEFBrowser b = TestHost.shown();
        // Loading this address enters game mode: the cursor is captured and the shim script is the
        // first one injected.
        h.page("https://classic.minecraft.net/");
        h.tick(1);
        assertTrue(captured());
        assertTrue(b.getScripts().get(0).contains("w.__alnemexShim = true"));
        // The mouse moves by (10, 5) screen pixels and the shim receives (30, 15), three times the
        // delta.
        h.move(100, 100);
        h.move(110, 105);
        h.frame();
        h.key("w");
        // In game mode a click goes to the page centre (650, 400) whatever the screen position,
        // and the page stays loaded.
        h.click(5, 5, 0);
        String js = String.join("\n", b.getScripts());
        assertTrue(js.contains("__alnemexMove(30,15)"), js);
        assertTrue(js.contains("__alnemexKey('keydown','w','KeyW',87)") && js.contains("('keyup','w','KeyW',87)"));
        assertTrue(b.getInput().containsAll(List.of("press 650 400 0", "release 650 400 0")));
        assertEquals("https://classic.minecraft.net/", b.getURL());
        // Leaving that address ends game mode with an __alnemexExit script. After that, F6 toggles
        // the capture by hand.
        h.page("https://example.com/");
        h.tick(1);
        assertFalse(captured());
        assertTrue(b.getScripts().get(b.getScripts().size() - 1).contains("__alnemexExit"));
        h.key("f6");
        assertTrue(captured());
        h.key("f6");
        assertFalse(captured());
        h.key("escape");
    }

    /**
     * Teleports the player near the PC and ticks once so the PC is drawn and
     * PcBrowsers.existing(pos) holds its browser.
     */
    private MCEFBrowser drawn(class_2338 pos) {
        h.tp(150.5, 64, 0.5);
        h.tick(1);
        return (MCEFBrowser) PcBrowsers.existing(pos).browser;
    }

    /**
     * Ages lastUsed by keptMs and checks that the browser survives, then ages it 1001 ms more and
     * checks that both the browser and its entry are gone. So keptMs brackets the idle limit under
     * test.
     */
    private void closedWhenIdle(class_2338 pos, MCEFBrowser b, long keptMs) {
        PcBrowsers.existing(pos).lastUsed -= keptMs;
        h.tick(20);
        assertFalse(b.isClosed());
        PcBrowsers.existing(pos).lastUsed -= 1_001;
        h.tick(20);
        assertTrue(b.isClosed());
        assertNull(PcBrowsers.existing(pos));
    }

    @Test
    void pcBrowsersCloseWhenOffIdleFarAndOnDisconnect() {
        class_2338 pos = place(150);
        h.sneak(true);
        h.use(pos);
        MCEFBrowser b = drawn(pos);
        h.use(pos);
        // Powered off, the limit lies between 2000 and 3001 ms of idle time.
        closedWhenIdle(pos, b, 2_000);
        h.use(pos);
        b = drawn(pos);
        h.tp(150.5, 142, 0.5);
        // At y 142, 78 blocks above, the limit lies between 119000 and 120001 ms.
        closedWhenIdle(pos, b, 119_000);
        b = drawn(pos);
        // At y 146 the browser closes within 20 ticks without any ageing.
        h.tp(150.5, 146, 0.5);
        h.tick(20);
        assertTrue(b.isClosed());
        b = drawn(pos);
        // A client disconnect closes the browser after one tick.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), h.client);
        h.tick(1);
        assertTrue(b.isClosed());
    }
}
