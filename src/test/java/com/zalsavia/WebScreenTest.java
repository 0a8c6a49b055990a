/*
 * Places, links and uses screens through the test host, then reads what the client draws and what
 * the server stores. Every test begins with TestHost.reset at its own x range so the walls of
 * different tests never touch, and ends by breaking what it placed. Walls are built by giving a
 * screen item and using it at each spot, so facing and grouping come from normal placement.
 * Browsers are reached through BrowserManager entries keyed by the group's origin block, and their
 * pages through the textures drawn by the screen or the world.
 */
package com.zalsavia;

import static com.belvivia.TestHost.pos;
import static org.junit.jupiter.api.Assertions.*;

import com.belvivia.TestHost;
import com.cinemamod.mcef.MCEFBrowser;
import com.zalsavia.block.ScreenBlock;
import com.zalsavia.block.ScreenBlockEntity;
import com.zalsavia.client.BrowserControlScreen;
import com.zalsavia.client.BrowserManager;
import com.zalsavia.net.SetUrlPayload;

import host.Frame;
import host.Host;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

class WebScreenTest {
    /**
     * Set by each test from reset, and used by the helpers below.
     */
    private static Host h;

    /**
     * Builds a w × ht wall in the plane z, rising from y 64, with one fresh screen item per block.
     */
    private static void wall(int x, int z, int w, int ht) {
        for (int i = 0; i < w; i++) for (int j = 0; j < ht; j++) {
            h.give("webscreen:screen", null);
            h.use(pos(x + i, 64 + j, z));
        }
    }

    private static void clear(int x, int z, int w, int ht) {
        for (int i = 0; i < w; i++) for (int j = 0; j < ht; j++) h.breakBlock(pos(x + i, 64 + j, z));
    }

    private static String said() {
        return String.join("\n", TestHost.output());
    }

    /**
     * Null when no browser entry exists for that origin.
     */
    private static MCEFBrowser browser(class_2338 origin) {
        BrowserManager.Entry e = BrowserManager.existing(origin);
        return e == null ? null : (MCEFBrowser) e.browser;
    }

    /**
     * Draws a frame and returns the browser behind the first texture the open screen drew, or null
     * when the screen draws no page.
     */
    private static MCEFBrowser drawnByScreen() {
        h.frame();
        return h.lastScreenDraw().getDrawn().stream().filter(d -> d.kind().equals("texture"))
                .map(d -> h.browserOf(d.texture())).findFirst().orElse(null);
    }

    /**
     * Reads the URL the server stores in the block entity, which can differ from the client
     * browser until it is synced.
     */
    private static String serverUrl(class_2338 origin) {
        return ((ScreenBlockEntity) h.server.method_30002().method_8321(origin)).getUrl();
    }

    @Test
    void screensFaceThePlayerAndJoinIntoOneGroup() {
        // reset leaves the player looking north, so screens placed at z -3 turn back toward the
        // player.
        h = TestHost.reset(300.5, 64, 0.5);
        wall(300, -3, 2, 2);
        class_3218 w = h.server.method_30002();
        for (int i = 0; i < 4; i++) {
            // i % 2 and i / 2 walk the 2 × 2 wall: i = 3 checks x 301, y 65.
            assertEquals(class_2350.field_11035, w.method_8320(pos(300 + i % 2, 64 + i / 2, -3)).method_11654(ScreenBlock.FACING));
        }
        // Asking from the top-right block still gives the bottom-left block as origin, with the
        // whole 2 × 2 group complete.
        assertEquals(new ScreenGroup(pos(300, 64, -3), class_2350.field_11035, 2, 2, true), ScreenGroup.find(w, pos(301, 65, -3)));
        clear(300, -3, 2, 2);
    }

    @Test
    void keyboardLinksAndKeepsItsLinkWhenBrokenAndPlacedAgain() throws Exception {
        h = TestHost.reset(310.5, 64, 0.5);
        wall(310, -3, 1, 1);
        h.give("webscreen:keyboard", null);
        h.use(pos(310, 64, -3));
        h.tick(1);
        // Prints the inventory, where the linked keyboard shows with its glint and link line.
        h.inv();
        String out = said();
        assertTrue(out.contains("action bar: Clavier relié à l'écran en 310, 64, -3"), out);
        assertTrue(out.contains("(glint) [Clavier, Relié à l'écran en 310, 64, -3]"), out);
        h.use(pos(310, 64, -1));
        // Broken and placed elsewhere, the keyboard keeps its link, so the second use at 311 opens
        // the control screen.
        h.breakBlock(pos(310, 64, -1));
        h.use(pos(311, 64, -1));
        h.use(pos(311, 64, -1));
        assertInstanceOf(BrowserControlScreen.class, h.client.field_1755);
        h.key("escape");
        h.give("webscreen:keyboard", null);
        h.use(pos(312, 64, -1));
        h.use(pos(312, 64, -1));
        // With its screen gone, the linked keyboard reports the screen missing, while the fresh
        // one at 312 reports having no link at all.
        h.breakBlock(pos(310, 64, -3));
        TestHost.output();
        h.use(pos(311, 64, -1));
        h.use(pos(312, 64, -1));
        assertNull(h.client.field_1755);
        assertEquals(List.of("action bar: L'écran relié est introuvable", "action bar: Ce clavier n'est relié à aucun écran"), TestHost.output());
        h.breakBlock(pos(311, 64, -1));
        h.breakBlock(pos(312, 64, -1));
    }

    @Test
    void tabletOpensItsScreenFromAnywhereAndKeepsItsBrowserAlive() throws Exception {
        h = TestHost.reset(320.5, 64, 0.5);
        wall(320, -3, 2, 2);
        h.give("webscreen:tablet", null);
        // The tablet links to the block it was used on, here a corner other than the origin.
        h.use(pos(321, 65, -3));
        h.tick(1);
        assertTrue(said().contains("action bar: Tablette reliée à l'écran en 321, 65, -3"));
        h.use();
        MCEFBrowser b = drawnByScreen();
        // A 2 × 2 group opens at 1280 × 1280, 640 pixels per block.
        assertEquals(List.of(1280, 1280), List.of(b.getWidth(), b.getHeight()));
        h.key("escape");
        h.frame();
        // Once the screen is closed the page is still drawn on the wall, as one 8-vertex buffer
        // with this browser's texture.
        assertTrue(h.lastWorldFrame().buffers().stream().anyMatch(f -> f.vertices().size() == 8 && h.browserOf(f.layer().texture()) == b));
        // Marks the entry as unused since long ago, so only the held tablet can keep it open.
        BrowserManager.existing(pos(320, 64, -3)).lastUsed = 0;
        // far and unloaded: the held tablet keeps the browser, and opens it with the last known geometry
        h.tp(320.5, 64, 200.5);
        h.tick(40);
        assertFalse(b.isClosed());
        h.use();
        assertSame(b, drawnByScreen());
        h.key("escape");

        h.tp(320.5, 64, 0.5);
        wall(325, -3, 1, 1);
        h.give("webscreen:tablet", null);
        h.use(pos(325, 64, -3));
        h.tp(320.5, 64, 200.5);
        h.tick(1);
        // With no known geometry the tablet opens a 4 × 3 page at 1600 × 1200, 400 pixels per
        // block.
        h.use(); // never seen loaded: 4x3
        MCEFBrowser unseen = drawnByScreen();
        assertEquals(List.of(1600, 1200), List.of(unseen.getWidth(), unseen.getHeight()));
        h.key("escape");
        h.tp(320.5, 64, 0.5);
        clear(320, -3, 2, 2);
        clear(325, -3, 1, 1);
        // After the screens are broken, 11 ticks let the client drop them, so the tablet then
        // reports the screen missing and opens nothing.
        h.tick(11);
        TestHost.output();
        h.use();
        assertNull(h.client.field_1755);
        assertEquals(List.of("action bar: L'écran relié est introuvable"), TestHost.output());
    }

    @Test
    void controlScreenDrivesThePageAndReportsIt() throws Exception {
        // The odd eye position is chosen so the click below lands at a known spot on the wall.
        h = TestHost.reset(331.1005, 63.3, 0.5);
        wall(330, -3, 2, 2);
        h.give("webscreen:keyboard", null);
        h.use(pos(330, 64, -3));
        h.tick(1);
        h.use(pos(330, 64, -1));
        h.use(pos(330, 64, -1));
        MCEFBrowser b = browser(pos(330, 64, -3));
        // u .55 of 1280 gives x 704; v .46 counted from the bottom gives y 691 from the top, the
        // first press below.
        h.click(427 / 2.0, 120, 0); // world mode: the eye's ray meets the wall at u .55, v .46
        // A click beside the wall sends no press to the page.
        h.click(10, 120, 0); // beside the wall
        for (double x : new double[] {130, 10, 30, 55}) h.click(x, 10, 0); // YouTube, back, forward, reload
        assertEquals("https://www.youtube.com", b.getURL());
        // Reload ran once; the toolbar clicks themselves send no press.
        assertEquals(1, b.getReloads());
        h.click(200, 10, 0); // address field
        h.key("end");
        // 30 backspaces from the end empty the address field.
        for (int i = 0; i < 30; i++) h.key("backspace");
        h.type("example.com");
        // A bare host name becomes an https address.
        h.key("enter");
        assertEquals("https://example.com", b.getURL());
        h.click(200, 10, 0);
        h.key("end");
        for (int i = 0; i < 30; i++) h.key("backspace");
        // Text with a space becomes a search on OK.
        h.type("cube os");
        h.click(320, 10, 0); // OK
        assertEquals("https://www.google.com/search?q=cube+os", b.getURL());
        h.key("a");
        h.type("a");
        // In world mode the control screen draws no page texture.
        assertNull(drawnByScreen());
        h.click(380, 10, 0); // mode: full screen, the page fills 114,26 198x198
        assertSame(b, drawnByScreen());
        // The click lands in the middle of the full-screen page, at 114 + 99 and 26 + 99, and
        // reaches the browser as press 640 640.
        h.click(213, 125, 0);
        h.scroll(213, 125, 1);
        h.click(380, 10, 0);
        assertNull(drawnByScreen());
        List<String> in = b.getInput();
        assertTrue(in.containsAll(List.of("press 704 691 0", "key press 65", "key release 65", "typed a", "press 640 640 0", "wheel 640 640 1.0")), in.toString());
        // Exactly two presses: the wall click and the full-screen click.
        assertEquals(2, in.stream().filter(s -> s.startsWith("press")).count(), in.toString());
        // Text typed into the address field, such as the x of example.com, never reaches the page.
        assertFalse(in.contains("typed x"), in.toString());

        // The client's URL reaches the server's block entity within 41 ticks.
        h.tick(41);
        assertEquals("https://www.google.com/search?q=cube+os", serverUrl(pos(330, 64, -3)));
        // A page moving on its own updates the address field after one tick, and the server after
        // the screen is closed.
        h.page("https://example.net/");
        h.tick(1);
        assertTrue(h.lastScreenDraw().getDrawn().stream().anyMatch(d -> d.kind().equals("text field") && d.text().equals("https://example.net/")));
        h.key("escape");
        h.tick(1);
        assertEquals("https://example.net/", serverUrl(pos(330, 64, -3)));
        // A URL sent from any block of the group reaches the origin's browser within two ticks.
        ServerPlayNetworking.receive(h.player, new SetUrlPayload(pos(331, 65, -3), "https://other.example/"));
        h.tick(2);
        assertEquals("https://other.example/", b.getURL());
        h.breakBlock(pos(330, 64, -1));
        clear(330, -3, 2, 2);
    }

    @Test
    void originDrawsTheGroupPageAndBrowsersCloseByTheRules() {
        h = TestHost.reset(340.5, 64, 0.5);
        wall(340, -3, 2, 2);
        class_2338 origin = pos(340, 64, -3);
        h.tick(1);
        BrowserManager.Entry e = BrowserManager.existing(origin);
        // Only the origin draws the group's page, so exactly one buffer uses its texture.
        List<Frame.Buffer> pages = h.lastWorldFrame().buffers().stream().filter(f -> f.layer().texture().equals(e.textureId)).toList();
        assertEquals(1, pages.size());
        // The quad spans x 340 to 342 and y 64 to 66, just in front of the wall's south face at z
        // -2, with v = 1 at the bottom edge.
        float[][] corners = {{340, 64, -1.99f, 0, 1}, {342, 64, -1.99f, 1, 1}, {342, 66, -1.99f, 1, 0}, {340, 66, -1.99f, 0, 0}};
        for (int i = 0; i < 4; i++) assertArrayEquals(corners[i], pages.get(0).vertices().get(i), 1e-3f);
        MCEFBrowser b = browser(origin);
        assertEquals(List.of("https://www.google.com", 1280, 1280), List.of(b.getURL(), b.getWidth(), b.getHeight()));

        // A tablet use 6 seconds ago does not keep a far browser open; 20 ticks close it.
        e.lastTabletUse = System.currentTimeMillis() - 6000;
        h.tp(340.5, 64, 100);
        h.tick(20);
        assertTrue(b.isClosed());

        h.tp(340.5, 64, 0.5);
        h.tick(1);
        b = browser(origin);
        // A tablet use 4 seconds ago keeps it open until lastUsed is set 121 seconds back.
        BrowserManager.existing(origin).lastTabletUse = System.currentTimeMillis() - 4000;
        h.tp(340.5, 64, 100);
        h.tick(20);
        assertFalse(b.isClosed());
        BrowserManager.existing(origin).lastUsed = System.currentTimeMillis() - 121_000;
        h.tick(20);
        assertTrue(b.isClosed());

        h.tp(340.5, 64, 0.5);
        h.tick(1);
        b = browser(origin);
        // Breaking one block of the group closes its browser within 40 ticks.
        h.breakBlock(pos(341, 65, -3));
        h.tick(40);
        assertTrue(b.isClosed());

        h.give("webscreen:screen", null);
        h.use(pos(341, 65, -3));
        h.tick(11);
        b = browser(origin);
        // Leaving the server closes every browser still open.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), h.client);
        h.tick(1);
        assertTrue(b.isClosed());
        clear(340, -3, 2, 2);
    }
}
