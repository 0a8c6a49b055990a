package com.zalsavia.client;

import com.zalsavia.ScreenGroup;
import com.zalsavia.WebScreenMod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Client-side pool of CEF browsers, one per logical screen (keyed by origin).
 * Browsers are created lazily and closed when far away, idle, or no longer
 * backed by a complete screen.
 */
public final class BrowserManager {

    public static final String HOME = "https://www.google.com";

    /** One logical screen == one offscreen CEF browser + one GPU texture. */
    public static final class Entry {
        public final class_2338 origin;
        public final class_2960 textureId;
        public Object browser; // null after close()
        public int pxWidth;
        public int pxHeight;
        public long lastUsed;
        // Recent tablet use keeps the browser alive regardless of distance.
        public long lastTabletUse;
        // Last URL the server pushed for this screen.
        public String lastServerUrl;
        /** Bounded history of URLs this client sent to the server. */
        public final Deque<String> sentUrls = new ArrayDeque<>();

        /**
         * Sending a URL again moves it to the newest position. Only the 16 most recent are kept.
         */
        public void markSent(String url) {
            sentUrls.remove(url);
            sentUrls.addLast(url);
            while (sentUrls.size() > 16) sentUrls.removeFirst();
        }

        Entry(class_2338 origin, class_2960 textureId, Object browser) {
            this.origin = origin;
            this.textureId = textureId;
            this.browser = browser;
        }

        public int glTexture() {
            return McefBridge.textureId(browser);
        }

        public String currentUrl() {
            return McefBridge.getUrl(browser);
        }

        public Object call(String method, Object... args) {
            return McefBridge.call(browser, method, args);
        }
    }

    private static final Map<class_2338, Entry> ENTRIES = new HashMap<>();
    private static int counter;

    private BrowserManager() {}

    /** Offscreen pixel density per block, clamped to 160..640. */
    public static int pixelsPerBlock(ScreenGroup g) {
        // Both width and height must be positive. Examples: 4 blocks gives 400 px per block, 20
        // blocks gives 80, which is raised to 160, and 1 block gives 1600, which is capped at 640.
        int bigSide = Math.max(g.width(), g.height());
        return class_3532.method_15340(1600 / bigSide, 160, 640);
    }

    /** Returns (lazily creating) the entry for a group. Null if MCEF is absent or not ready. */
    public static Entry get(ScreenGroup g, String url) {
        Entry e = ENTRIES.get(g.origin());
        int ppb = pixelsPerBlock(g);
        // Example: a 4x2 group at 400 px per block gets a 1600x800 browser.
        int w = g.width() * ppb;
        int h = g.height() * ppb;

        if (e == null) {
            if (!McefBridge.isReady()) return null;
            String start = (url == null || url.isEmpty()) ? HOME : url;
            Object browser = McefBridge.createBrowser(start);
            if (browser == null) return null;
            // The counter is never reset, so each browser gets its own texture id even after an
            // earlier one is released.
            class_2960 texId = WebScreenMod.id("browser/" + (counter++));
            e = new Entry(g.origin().method_10062(), texId, browser);
            // Seeded with the start URL so the change check below does not reload the page that
            // was just opened.
            e.lastServerUrl = url;
            Entry fe = e; // effectively final for the render-side suppliers
            // Cursor changes from the page apply only while a screen controlling
            // this browser is open.
            McefBridge.installCursorGuard(browser, () ->
                class_310.method_1551().field_1755 instanceof BrowserControlScreen s
                    && s.controls(fe));
            class_310.method_1551().method_1531()
                .method_4616(texId, new BrowserTexture(fe::glTexture));
            ENTRIES.put(e.origin, e);
        }

        // The browser is resized only when the group's size actually changed.
        if (e.pxWidth != w || e.pxHeight != h) {
            e.pxWidth = w;
            e.pxHeight = h;
            e.call("resize", w, h);
        }
        // Only react when the server's URL actually changed.
        if (url != null && !url.equals(e.lastServerUrl)) {
            e.lastServerUrl = url;
            // Skip URLs this client sent itself or is already showing.
            if (!url.isEmpty() && !e.sentUrls.contains(url) && !url.equals(e.currentUrl())) {
                e.call("loadURL", url);
            }
        }
        e.lastUsed = System.currentTimeMillis();
        return e;
    }

    public static Entry existing(class_2338 origin) {
        return ENTRIES.get(origin);
    }

    public static void tick(class_310 client) {
        if (ENTRIES.isEmpty()) return;
        if (client.field_1687 == null || client.field_1724 == null) {
            // No world: close every browser.
            closeAll();
            return;
        }
        long now = System.currentTimeMillis();
        class_243 playerPos = client.field_1724.method_19538();
        for (Iterator<Entry> it = ENTRIES.values().iterator(); it.hasNext(); ) {
            Entry e = it.next();
            // A tablet used within the last 5 s exempts the browser from the distance limit,
            // though not from the idle and group checks.
            boolean tablet = now - e.lastTabletUse < 5000;
            // Compares squared distance, so the limit is 96 blocks from the origin's center.
            boolean stale = !tablet && playerPos.method_1025(class_243.method_24953(e.origin)) > 96.0 * 96.0;
            // 120000 ms means 2 minutes with no get or screen tick.
            if (!stale && now - e.lastUsed > 120_000) stale = true;
            // The group is only re-checked where method_22340 passes for the origin. Otherwise
            // this check does not close the browser.
            if (!stale && client.field_1687.method_22340(e.origin)) {
                ScreenGroup g = GroupCache.get(client.field_1687, e.origin);
                // A different origin means the screen was rebuilt around another corner, so this
                // entry no longer matches its key.
                if (g == null || !g.complete() || !g.origin().equals(e.origin)) stale = true;
            }
            if (stale) {
                close(client, e);
                // Removing through the iterator avoids ConcurrentModificationException while
                // looping over the map.
                it.remove();
            }
        }
    }

    private static void close(class_310 client, Entry e) {
        e.call("close");
        e.browser = null;
        client.method_1531().method_4615(e.textureId);
    }

    public static void closeAll() {
        class_310 client = class_310.method_1551();
        for (Entry e : ENTRIES.values()) close(client, e);
        ENTRIES.clear();
    }
}
