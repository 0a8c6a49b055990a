package com.alnemex.client;

import com.alnemex.AlneMexMod;
import com.alnemex.PcGeometry;
import com.alnemex.block.PcBlock;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * One CEF browser per placed PC. Browsers are created lazily when a powered PC is first rendered,
 * and closed when unused.
 */
public final class PcBrowsers {
    public static final class Entry {
        public final class_2338 pos;
        public final class_2960 textureId;
        public Object browser;
        public long lastUsed;
        public String lastServerUrl; // last portable URL applied to this browser
        /** Portable URLs already delivered to this browser, so they are not loaded again. */
        public final Deque<String> sentUrls = new ArrayDeque<>();

        Entry(class_2338 pos, class_2960 textureId, Object browser) {
            this.pos = pos; this.textureId = textureId; this.browser = browser;
        }

        public int glTexture() { return McefBridge.textureId(browser); }
        public String currentUrl() { return McefBridge.getUrl(browser); }
        public Object call(String method, Object... args) { return McefBridge.call(browser, method, args); }

        /** Mark a portable URL as delivered; oldest entries fall off (they'll be re-sent if revisited). */
        public void markSent(String portableUrl) {
            // Removing first moves a repeat to the newest end instead of storing it twice, and the
            // cap of 16 drops the oldest.
            sentUrls.remove(portableUrl);
            sentUrls.addLast(portableUrl);
            while (sentUrls.size() > 16) sentUrls.removeFirst();
        }

        /** Run JavaScript in this PC's page. */
        public void js(String code) { McefBridge.runJs(browser, code); }

        public void goHome() { call("loadURL", OsFiles.home(pos)); }
    }

    private static final Map<class_2338, Entry> ENTRIES = new HashMap<>();
    private static int counter;

    private PcBrowsers() {}

    /** Get (create on demand) the browser for a PC, keeping its URL in sync with its block entity. */
    public static Entry get(class_2338 pos, String serverUrl) {
        Entry e = ENTRIES.get(pos);
        if (e == null) {
            // Returns null while MCEF is not ready, so callers draw nothing and retry on a later
            // frame.
            if (!McefBridge.isReady()) return null;
            // Start at the PC's stored page, or its home page if none is stored.
            String local = OsFiles.fromPortable(serverUrl);
            String start = (local == null || local.isEmpty()) ? OsFiles.home(pos) : local;
            Object browser = McefBridge.createBrowser(start);
            if (browser == null) return null;
            // One texture id per PC, kept for the browser's whole lifetime.
            e = new Entry(pos.method_10062(), AlneMexMod.id("pc_browser/" + (counter++)), browser);
            e.lastServerUrl = serverUrl;
            // The cursor guard is active only while this PC's screen is open and not in game mode.
            Entry boundEntry = e;
            // A copy is needed because e is assigned twice and cannot be captured by the lambda.
            McefBridge.installCursorGuard(browser, () -> {
                class_437 s = class_310.method_1551().field_1755;
                return (s instanceof PcScreen ps) && ps.controls(boundEntry) && !ps.isGameMode();
            });
            e.call("resize", PcGeometry.PX_WIDTH, PcGeometry.PX_HEIGHT);
            // Bind the Entry's texture ONCE; it reads the browser's GL id dynamically each frame.
            class_310.method_1551().method_1531().method_4616(e.textureId, new BrowserTexture(boundEntry::glTexture));
            ENTRIES.put(e.pos, e);
        }
        // Sync the page: reload only when the wanted URL changed AND hasn't been sent already.
        if (serverUrl != null && !serverUrl.equals(e.lastServerUrl)) {
            e.lastServerUrl = serverUrl;
            if (!serverUrl.isEmpty() && !e.sentUrls.contains(serverUrl)) {
                String local = OsFiles.fromPortable(serverUrl);
                // Skips loadURL when the browser is already showing that page, so no reload
                // happens.
                if (!local.equals(e.currentUrl())) e.call("loadURL", local);
            }
        }
        // This is refreshed on every get, so a PC that keeps being rendered is never closed for
        // idleness.
        e.lastUsed = System.currentTimeMillis();
        return e;
    }

    public static Entry existing(class_2338 pos) { return ENTRIES.get(pos); }

    /** Close browsers for PCs that were removed, unpowered, got far away, or sat unused a while. */
    public static void tick(class_310 client) {
        if (ENTRIES.isEmpty()) return;
        // Leaving the world closes every browser, not just distant ones.
        if (client.field_1687 == null || client.field_1724 == null) { closeAll(); return; }
        long now = System.currentTimeMillis();
        class_243 playerPos = client.field_1724.method_19538();
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            boolean remove;
            // Compares squared distances, so 80 blocks becomes 6400.
            if (playerPos.method_1025(class_243.method_24953(e.pos)) > 80.0 * 80.0) {
                remove = true; // far away
            } else if (now - e.lastUsed > 120_000) {
                remove = true; // unused for 2 minutes
            } else {
                var state = client.field_1687.method_8320(e.pos);
                boolean on = state.method_26204() instanceof PcBlock && state.method_11654(PcBlock.LIT);
                // An unpowered or removed PC is closed once nothing has touched it for a few seconds.
                remove = !on && now - e.lastUsed > 3_000;
            }
            if (remove) {
                close(client, e);
                // Removing through the iterator is the only safe way to drop entries while
                // iterating the map.
                it.remove();
            }
        }
    }

    private static void close(class_310 client, Entry e) {
        e.call("close");
        // The texture is released after the browser is closed.
        e.browser = null;
        client.method_1531().method_4615(e.textureId);
    }

    public static void closeAll() {
        class_310 client = class_310.method_1551();
        for (Entry e : ENTRIES.values()) close(client, e);
        // Clear only after each browser is closed and its texture released.
        ENTRIES.clear();
    }
}
