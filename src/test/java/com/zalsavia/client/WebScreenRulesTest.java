/*
 * Checks the rules the screen mod keeps, mostly without a player placing anything: which URLs the
 * server stores, when a group of screens counts as complete, how many pixels a block gets and how
 * address text is turned into a URL. Screens are set straight into the server world with a chosen
 * facing, so each case controls its own layout.
 */
package com.zalsavia.client;

import static com.belvivia.TestHost.pos;
import static org.junit.jupiter.api.Assertions.*;

import com.belvivia.TestHost;
import com.zalsavia.ModRegistry;
import com.zalsavia.ScreenGroup;
import com.zalsavia.block.ScreenBlock;
import com.zalsavia.block.ScreenBlockEntity;
import com.zalsavia.net.SetUrlPayload;

import host.Host;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

class WebScreenRulesTest {
    private static final class_2350 S = class_2350.field_11035, E = class_2350.field_11034;
    private static Host h;

    private static void put(int x, int y, int z, class_2350 facing) {
        // Sets the block state directly with flag 3, so facing is whatever the test passes rather
        // than what placement would choose.
        h.server.method_30002().method_8652(pos(x, y, z), ModRegistry.SCREEN.method_9564().method_11657(ScreenBlock.FACING, facing), 3);
    }

    /**
     * Opens a control screen linked to that block, draws one frame and joins every drawn text with
     * "|", then closes it so later tests start with no screen.
     */
    private static String shownText(class_2338 linked) {
        h.client.method_1507(new BrowserControlScreen(linked));
        h.frame();
        String texts = h.lastScreenDraw().getDrawn().stream().map(d -> d.text()).collect(Collectors.joining("|"));
        h.client.method_1507(null);
        return texts;
    }

    @Test
    void serverStoresOnlyNearHttpUrlsOfAtMost4096CharsAtTheOrigin() {
        h = TestHost.reset(350.5, 64.5, 0.5);
        put(350, 64, -3, S);
        put(351, 64, -3, S);
        ScreenBlockEntity origin = (ScreenBlockEntity) h.server.method_30002().method_8321(pos(350, 64, -3));
        String ok = "http://a.example/";
        String longest = "https://" + "x".repeat(4088);
        List<String> sent = List.of(ok, "ftp://b.example/", "javascript:alert(1)", longest + "x");
        for (String url : sent) {
            // Each bad URL is sent from the non-origin block and must leave the stored http URL
            // unchanged.
            ServerPlayNetworking.receive(h.player, new SetUrlPayload(pos(351, 64, -3), url));
            h.tick(1);
            assertEquals(ok, origin.getUrl());
        }
        h.tp(350.5, 64.5, 125.6); // 128.1 blocks from the screen's centre
        ServerPlayNetworking.receive(h.player, new SetUrlPayload(pos(350, 64, -3), "https://far.example/"));
        h.tick(1);
        assertEquals(ok, origin.getUrl());
        // At 125.5 the distance is 128.0 blocks, so 128 itself is still near enough.
        h.tp(350.5, 64.5, 125.5);
        ServerPlayNetworking.receive(h.player, new SetUrlPayload(pos(350, 64, -3), longest));
        h.tick(1);
        assertEquals(longest, origin.getUrl());
        h.breakBlock(pos(350, 64, -3));
        h.breakBlock(pos(351, 64, -3));
    }

    @Test
    void groupIsCompleteOnlyAsAFullRectangleOfOneFacingAtMost32() {
        h = TestHost.reset(360.5, 64, 0.5);
        class_3218 w = h.server.method_30002();
        put(360, 64, -3, S);
        put(361, 64, -3, S);
        put(360, 65, -3, S);
        // Three screens of a 2 × 2 give its bounds but an incomplete group, which the control
        // screen explains.
        assertEquals(new ScreenGroup(pos(360, 64, -3), S, 2, 2, false), ScreenGroup.find(w, pos(360, 65, -3)));
        assertTrue(shownText(pos(360, 64, -3)).contains("Les écrans doivent former un rectangle plein (32 × 32 au plus)"));
        assertTrue(shownText(pos(365, 64, -3)).contains("Écran introuvable"));
        // A neighbour facing another way does not join, so filling the fourth spot completes the 2
        // × 2.
        put(362, 64, -3, E);
        put(361, 65, -3, S);
        assertEquals(new ScreenGroup(pos(360, 64, -3), S, 2, 2, true), ScreenGroup.find(w, pos(361, 65, -3)));
        put(370, 64, 0, E);
        put(370, 64, 1, E);
        // For this facing the origin is the block at z 1, not the one with the lower z.
        assertEquals(new ScreenGroup(pos(370, 64, 1), E, 2, 1, true), ScreenGroup.find(w, pos(370, 64, 0)));
        // 33 blocks in a row are one too many; breaking the last leaves 32, which is complete.
        for (int x = 300; x <= 332; x++) put(x, 75, 8, S);
        assertFalse(ScreenGroup.find(w, pos(310, 75, 8)).complete());
        h.breakBlock(pos(332, 75, 8));
        assertEquals(new ScreenGroup(pos(300, 75, 8), S, 32, 1, true), ScreenGroup.find(w, pos(310, 75, 8)));
        for (int x = 300; x < 332; x++) h.breakBlock(pos(x, 75, 8));
        for (class_2338 p : List.of(pos(360, 64, -3), pos(361, 64, -3), pos(360, 65, -3), pos(361, 65, -3), pos(362, 64, -3), pos(370, 64, 0), pos(370, 64, 1))) {
            h.breakBlock(p);
        }
    }

    @Test
    void pixelsPerBlockFollowsTheLongerSideWithin160To640() {
        // Width, height and expected pixels; both agree with 1600 pixels over the longer side kept
        // within range: 4 blocks give 400, while 20 would give 80 and are raised to 160.
        int[][] cases = {{3, 4, 400}, {20, 1, 160}};
        for (int[] c : cases) {
            assertEquals(c[2], BrowserManager.pixelsPerBlock(new ScreenGroup(pos(0, 0, 0), S, c[0], c[1], true)), c[0] + "x" + c[1]);
        }
    }

    @Test
    void addressTextBecomesAUrlOrASearch() {
        // Null and blank give "", and an http URL is only trimmed.
        assertEquals("", BrowserControlScreen.normalize(null));
        assertEquals("", BrowserControlScreen.normalize("   "));
        assertEquals("http://a.example/x", BrowserControlScreen.normalize("  http://a.example/x "));
        // A word without a dot is searched rather than opened.
        assertEquals("https://www.google.com/search?q=localhost", BrowserControlScreen.normalize("localhost"));
        // Spaces become +, & becomes %26 and é its UTF-8 bytes %C3%A9.
        assertEquals("https://www.google.com/search?q=a.b+c%26d%C3%A9", BrowserControlScreen.normalize("a.b c&dé"));
    }
}
