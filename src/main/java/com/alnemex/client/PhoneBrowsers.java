package com.alnemex.client;

import com.alnemex.AlneMexMod;
import com.alnemex.ModRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Un téléphone = un navigateur MCEF. Ces instances survivent aux
 * fermetures d'écran et sont libérées quand le téléphone quitte
 * l'inventaire du joueur. */
public final class PhoneBrowsers {

    private PhoneBrowsers() {
    }

    /**
     * These are the portrait pixel sizes. Landscape swaps them, so 420x890 becomes 890x420.
     */
    public static final int PX_WIDTH = 420;
    public static final int PX_HEIGHT = 890;

    public static final class Entry {
        public final String id;
        public final class_2960 textureId;
        /** Instance MCEF (opaque). */
        public Object browser;
        /**
         * Both timestamps are epoch milliseconds. tick uses them to decide when the browser is
         * released.
         */
        public long lastUsed;
        public long lastInInventory;
        /** Détection des commandes des apps. */
        final HashCommand hash = new HashCommand();
        /** Orientation montrée dans le monde — et résolution réelle du navigateur
         *  (layout CSS viewport), pas un simple quart de tour de texture. */
        public boolean landscape;

        public int pxWidth() { return landscape ? PX_HEIGHT : PX_WIDTH; }
        public int pxHeight() { return landscape ? PX_WIDTH : PX_HEIGHT; }

        /** Bascule l'orientation : le navigateur se redimensionne et
         *  l'orientation persiste pour la prochaine ouverture. */
        public void setLandscape(boolean on) {
            // Landscape is stored as the presence of a "landscape" file in the phone directory. If
            // writing that file fails, the orientation still changes in memory for this session.
            landscape = on;
            call("resize", pxWidth(), pxHeight());
            try {
                Path f = OsFiles.phoneDir(id).resolve("landscape");
                if (on) {
                    Files.createDirectories(f.getParent());
                    Files.writeString(f, "1");
                } else {
                    Files.deleteIfExists(f);
                }
            } catch (Exception ignored) {}
        }

        Entry(String id, class_2960 textureId, Object browser) {
            this.id = id;
            this.textureId = textureId;
            this.browser = browser;
        }

        /** Identifiant GL de la texture du navigateur. */
        public int glTexture() {
            return McefBridge.textureId(browser);
        }

        public String currentUrl() {
            return McefBridge.getUrl(browser);
        }

        public Object call(String method, Object... args) {
            return McefBridge.call(browser, method, args);
        }

        public void js(String code) {
            McefBridge.runJs(browser, code);
        }
    }

    private static final Map<String, Entry> ENTRIES = new HashMap<>();
    /**
     * The counter only ever increases. Each Entry gets its own texture id (phone_browser/0, /1,
     * …), even when the same phone is opened again.
     */
    private static int counter;

    /**
     * The browser is created lazily. If McefBridge is not ready or creation fails, this returns
     * null and caches nothing, so a later call tries again.
     */
    public static Entry get(String id) {
        Entry e = ENTRIES.get(id);
        if (e == null) {
            if (!McefBridge.isReady()) return null;
            OsFiles.writePhotoList(id, true); // avant la création du navigateur
            Object browser = McefBridge.createBrowser(OsFiles.phoneHome(id));
            if (browser == null) return null;
            e = new Entry(id, AlneMexMod.id("phone_browser/" + (counter++)), browser);
            Entry fe = e;
            // garde du curseur : active seulement quand l'écran de ce téléphone
            // le contrôle, hors mode caméra
            McefBridge.installCursorGuard(browser, () -> {
                class_437 screen = class_310.method_1551().field_1755;
                return screen instanceof PhoneScreen s && s.controls(fe) && !s.isCameraMode();
            });
            // The saved orientation is restored before the first resize, so the browser starts at
            // the right viewport size.
            e.landscape = Files.exists(OsFiles.phoneDir(id).resolve("landscape"));
            e.call("resize", e.pxWidth(), e.pxHeight());
            // la texture sert au monde comme à l'écran 2D
            class_310.method_1551().method_1531().method_4616(
                    e.textureId, new BrowserTexture(fe::glTexture));
            e.lastInInventory = System.currentTimeMillis();
            ENTRIES.put(id, e);
        }
        // Every get counts as use, including the calls tick makes for phones held in hand.
        e.lastUsed = System.currentTimeMillis();
        return e;
    }

    /** Commandes des apps : si l'écran du téléphone est ouvert, il les traite ;
     *  sinon → traitement immédiat sans ouvrir le téléphone. */
    public static void pollCommands(class_310 client) {
        for (Entry e : ENTRIES.values()) {
            // A null result means no pending command for this phone. Each command goes to exactly
            // one handler.
            String cmd = e.hash.take(e.currentUrl(), e.browser);
            if (cmd == null) continue;
            if (client.field_1755 instanceof PhoneScreen s && s.controls(e)) {
                s.handleCommand(cmd);
            } else {
                handleCommon(e.id, cmd);
            }
        }
    }

    /** Commandes autonomes : réseau, photos, alarmes — sans écran ouvert. */
    public static void handleCommon(String phoneId, String cmd) {
        // The prefix is stripped before the call. Commands with unknown prefixes are ignored.
        if (cmd.startsWith("delphoto:")) {
            OsFiles.deletePhoto(phoneId, cmd.substring("delphoto:".length()));
        } else if (cmd.startsWith("alarms:")) {
            PhoneAlarms.update(phoneId, cmd.substring("alarms:".length()));
        } else if (cmd.startsWith("net:")) {
            PhoneNet.sendToServer(phoneId, cmd.substring("net:".length()));
        }
    }

    public static Entry existing(String id) {
        // This is a null-safe lookup. It never creates a browser.
        return id == null ? null : ENTRIES.get(id);
    }

    /**
     * A stack matches on the item and the PHONE_ID component. Its count is not checked.
     */
    private static boolean hasPhone(class_1657 player, String id) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(ModRegistry.PHONE) && id.equals(s.method_57824(ModRegistry.PHONE_ID))) {
                return true;
            }
        }
        return false;
    }

    /** Libère les téléphones absents : immédiatement hors session, 10 s hors inventaire,
     *  30 min d'inactivité (hors écran). */
    public static void tick(class_310 client) {
        // Crée au besoin le navigateur de chaque téléphone tenu en main
        // et met à jour son lastInInventory.
        if (client.field_1724 != null && client.field_1687 != null) {
            for (class_1268 hand : class_1268.values()) {
                class_1799 s = client.field_1724.method_5998(hand);
                String id = s.method_31574(ModRegistry.PHONE)
                        ? s.method_57824(ModRegistry.PHONE_ID) : null;
                if (id != null) {
                    // A held phone is created on demand here, and is then kept alive by get
                    // updating lastUsed on every tick.
                    Entry e = get(id);
                    if (e != null) e.lastInInventory = System.currentTimeMillis();
                }
            }
        }
        if (ENTRIES.isEmpty()) return;
        // Hors session : on ferme tout.
        if (client.field_1724 == null || client.field_1687 == null) {
            closeAll();
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (hasPhone(client.field_1724, e.id)) e.lastInInventory = now;
            boolean open = client.field_1755 instanceof PhoneScreen s && s.controls(e);
            // The phone is released only if it is not shown on the controlling screen, and either
            // it has been out of the inventory for more than 10,000 ms or unused for more than
            // 1,800,000 ms (30 * 60,000).
            if (!open && (now - e.lastInInventory > 10_000 || now - e.lastUsed > 30 * 60_000)) {
                close(client, e);
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            }
        }
    }

    private static void close(class_310 client, Entry e) {
        // The browser is closed before its texture is released. The caller must also remove the
        // entry from ENTRIES.
        e.call("close");
        e.browser = null;
        client.method_1531().method_4615(e.textureId);
    }

    public static void closeAll() {
        class_310 client = class_310.method_1551();
        // close does not remove entries, so the map is cleared only after the loop has finished.
        for (Entry e : ENTRIES.values()) close(client, e);
        ENTRIES.clear();
    }
}
