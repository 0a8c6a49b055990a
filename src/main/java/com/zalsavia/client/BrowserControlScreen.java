/*
 * Drives one linked web screen's browser from a control screen: opening it resolves the linked
 * position to a screen group through TabletLinks, then fetches or lazily creates the group's
 * browser entry through BrowserManager.get, retrying each tick while that returns null. The top
 * bar holds navigation buttons, an address field and a mode toggle. The page area forwards pointer
 * and key input to the browser after mapping screen points to browser pixels. In fullscreen that
 * mapping uses the rectangle computed during the last render, so before the first fullscreen frame
 * the rectangle is empty and clicks are dropped. In world view it casts a ray instead. Every 40
 * ticks and on close, a new http(s) page address is reported to the server.
 */
package com.zalsavia.client;

import com.zalsavia.ScreenGroup;
import com.zalsavia.block.ScreenBlockEntity;
import com.zalsavia.net.SetUrlPayload;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Control screen for a linked web screen. Hosts the navigation bar and
 * forwards all pointer/keyboard input to the offscreen browser.
 */
public class BrowserControlScreen extends class_437 {

    /**
     * Height of the bar strip; presses above it are never forwarded to the page, and the page area
     * starts 2 pixels below it.
     */
    private static final int BAR = 24;
    /** Fullscreen toggle is a global client preference (not persisted). */
    private static boolean fullscreen = false;

    /**
     * The position the screen was opened for, handed to TabletLinks.resolve; it need not be the
     * group origin.
     */
    private final class_2338 linked;
    /** Opened from a handheld tablet: always fullscreen, no world mode. */
    private final boolean fromTablet;
    /** True while the linked screen is loaded in the world; otherwise fullscreen is forced. */
    private boolean worldView = true;
    /**
     * Set when resolve finds nothing and selects the no_screen status message.
     */
    private boolean noScreen;
    private ScreenGroup group;
    /**
     * Stays null until MCEF is ready and the group is complete; all input is ignored while null.
     */
    private BrowserManager.Entry entry;

    private class_342 address;
    private class_4185 modeButton;
    /**
     * Last browser pixel from a press, move or drag, reused for a release that lands off the page
     * so the browser still sees the button go up.
     */
    private int[] lastPoint;
    /**
     * Seeded from the block entity's stored URL so the first report doesn't echo that same address
     * back to the server.
     */
    private String lastSentUrl;
    private int ticks;

    // fullscreen page rect
    private int rx, ry, rw, rh;

    public BrowserControlScreen(class_2338 linked) {
        this(linked, false);
    }

    public BrowserControlScreen(class_2338 linked, boolean fromTablet) {
        super(class_2561.method_43471("screen.webscreen.title"));
        this.linked = linked;
        this.fromTablet = fromTablet;
    }

    /** Tablet or an unloaded screen always render fullscreen. */
    private boolean isFullscreen() {
        return fullscreen || fromTablet || !worldView;
    }

    /**
     * Resolves the linked group and entry before building the bar, since the address field is
     * filled from the entry's current URL.
     */
    protected void method_25426() {
        if (field_22787 != null && field_22787.field_1687 != null) {
            // Rescans through GroupCache.fresh instead of reusing a lookup that GroupCache.get
            // would keep for up to 10 ticks.
            if (field_22787.field_1687.method_22340(linked)) {
                GroupCache.fresh(field_22787.field_1687, linked);
            }
            TabletLinks.Resolved resolved = TabletLinks.resolve(field_22787.field_1687, linked);
            group = resolved == null ? null : resolved.group();
            noScreen = resolved == null;
            worldView = resolved != null && resolved.loaded();
            if (group != null && group.complete()) {
                // Outside world view no block entity is read, so url is null: a new browser starts
                // at BrowserManager.HOME and an existing one keeps its page.
                class_2586 be = worldView ? field_22787.field_1687.method_8321(group.origin()) : null;
                String url = be instanceof ScreenBlockEntity s ? s.getUrl() : null;
                entry = BrowserManager.get(group, url);
                if (lastSentUrl == null && url != null && !url.isEmpty()) lastSentUrl = url;
            }
        }

        // Buttons advance x to 26, 48, 72, 124 and finally 182, where the address field begins.
        int x = 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("◀"), b -> nav("goBack"))
            .method_46434(x, 2, 20, 20).method_46431());
        x += 22;
        method_37063(class_4185.method_46430(class_2561.method_43470("▶"), b -> nav("goForward"))
            .method_46434(x, 2, 20, 20).method_46431());
        x += 22;
        method_37063(class_4185.method_46430(class_2561.method_43470("⟳"), b -> nav("reload"))
            .method_46434(x, 2, 20, 20).method_46431());
        x += 24;
        method_37063(class_4185.method_46430(class_2561.method_43470("Google"), b -> load("https://www.google.com"))
            .method_46434(x, 2, 50, 20).method_46431());
        x += 52;
        method_37063(class_4185.method_46430(class_2561.method_43470("YouTube"), b -> load("https://www.youtube.com"))
            .method_46434(x, 2, 54, 20).method_46431());
        x += 58;

        int rightW = 120;
        // The 120 reserved pixels hold OK (30 + 2 gap) and the mode button (84) plus 4 of margin;
        // at width 480 the field gets 480 - 182 - 120 - 4 = 174, never less than 60.
        int fieldW = Math.max(60, this.field_22789 - x - rightW - 4);
        address = new class_342(field_22793, x, 3, fieldW, 18, class_2561.method_43471("screen.webscreen.address"));
        address.method_1880(4096);
        String cur = entry != null ? entry.currentUrl() : null;
        address.method_1852(cur != null ? cur : "");
        address.method_1870(false);
        method_37063(address);
        x += fieldW + 4;

        // Dropping focus after loading lets the next keys go to the page instead of the address
        // field.
        method_37063(class_4185.method_46430(class_2561.method_43470("OK"), b -> {
            load(normalize(address.method_1882()));
            method_25395(null);
        }).method_46434(x, 2, 30, 20).method_46431());
        x += 32;

        // Flips the shared preference and relabels in place; the label names the mode the button
        // switches to.
        modeButton = method_37063(class_4185.method_46430(modeText(), b -> {
            fullscreen = !fullscreen;
            b.method_25355(modeText());
            method_25395(null);
        }).method_46434(x, 2, 84, 20).method_46431());
        // Only a world-linked, non-tablet screen has a second mode to switch to.
        modeButton.field_22763 = !fromTablet && worldView;
    }

    private class_2561 modeText() {
        return class_2561.method_43471(isFullscreen() ? "screen.webscreen.mode_world" : "screen.webscreen.mode_full");
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Do not dim or blur the world behind the page.
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // In world view no page image is drawn here, only the bar, status and hint.
        if (entry != null && isFullscreen()) {
            // Browser-window mode: the page takes the whole area below the bar,
            // drawn over an opaque backdrop.
            ctx.method_25294(0, BAR, this.field_22789, this.field_22790, 0xFF000000);
            // Recomputed every frame so a window resize applies at once and input mapping matches
            // what is on screen.
            computeFullscreenRect();
            // A zero texture means the browser has not produced a frame yet, so only the black
            // backdrop shows.
            if (entry.glTexture() > 0) {
                ctx.method_25290(entry.textureId, rx, ry, 0.0F, 0.0F, rw, rh, rw, rh);
            }
        }

        // Drawn before super renders the widgets so the buttons sit on top of the strip.
        ctx.method_25294(0, 0, this.field_22789, BAR, 0xC0101010);
        super.method_25394(ctx, mouseX, mouseY, delta);

        class_2561 status = statusMessage();
        if (status != null) {
            int w = field_22793.method_27525(status);
            ctx.method_25294(this.field_22789 / 2 - w / 2 - 6, this.field_22790 / 2 - 10, this.field_22789 / 2 + w / 2 + 6, this.field_22790 / 2 + 12, 0xC0000000);
            ctx.method_27534(field_22793, status, this.field_22789 / 2, this.field_22790 / 2 - 3, 0xFFFF5555);
        }

        class_2561 hint = class_2561.method_43471("screen.webscreen.hint");
        int hw = field_22793.method_27525(hint);
        ctx.method_25294(this.field_22789 / 2 - hw / 2 - 4, this.field_22790 - 14, this.field_22789 / 2 + hw / 2 + 4, this.field_22790 - 2, 0x90000000);
        ctx.method_27534(field_22793, hint, this.field_22789 / 2, this.field_22790 - 12, 0xFFFFFF);
    }

    /**
     * Checks run in order and the first failing one wins, so a missing MCEF is reported ahead of
     * any screen problem; null means no message.
     */
    private class_2561 statusMessage() {
        if (!McefBridge.isPresent()) return class_2561.method_43471("screen.webscreen.no_mcef");
        if (noScreen || group == null) return class_2561.method_43471("screen.webscreen.no_screen");
        if (!group.complete()) return class_2561.method_43471("screen.webscreen.not_rectangle");
        if (entry == null) return class_2561.method_43471("screen.webscreen.loading");
        return null;
    }

    /**
     * Example: a 400x300 window with a 2x1 group (640 px per block, so 1280x640, ratio 2) gives
     * area 392x258 at y 26, rw 392, rh 196, rx 4, ry 57.
     */
    private void computeFullscreenRect() {
        int areaY = BAR + 2;
        int areaH = this.field_22790 - areaY - 16;
        int areaW = this.field_22789 - 8;
        // The max(1, …) guard avoids dividing by zero while pxHeight is still 0.
        double ratio = (double) entry.pxWidth / Math.max(1, entry.pxHeight);
        rw = areaW;
        rh = (int) (rw / ratio);
        if (rh > areaH) {
            rh = areaH;
            rw = (int) (rh * ratio);
        }
        rx = (this.field_22789 - rw) / 2;
        ry = areaY + (areaH - rh) / 2;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        ticks++;
        // Retries creation each tick because BrowserManager.get returns null until MCEF is ready.
        if (entry == null && group != null && group.complete() && field_22787 != null && field_22787.field_1687 != null) {
            class_2586 be = worldView ? field_22787.field_1687.method_8321(group.origin()) : null;
            entry = BrowserManager.get(group, be instanceof ScreenBlockEntity s ? s.getUrl() : null);
        }
        if (entry == null) return;
        // Refreshing lastUsed keeps BrowserManager.tick from closing the browser after 120 s idle;
        // lastTabletUse exempts it from the 96-block distance check for 5 s.
        entry.lastUsed = System.currentTimeMillis();
        if (fromTablet) entry.lastTabletUse = entry.lastUsed;

        // Mirror the page's address into the bar (skipped while user is typing).
        String cur = entry.currentUrl();
        // Comparing first avoids resetting the field's text on every tick when nothing changed.
        if (cur != null && address != null && !address.method_25370() && !cur.equals(address.method_1882())) {
            address.method_1852(cur);
            address.method_1870(false);
        }
        // Limits reports to one every 40 ticks while the page navigates.
        if (ticks % 40 == 0) {
            sendUrl();
        }
    }

    /** Reports a new http(s) page address to the server. */
    private void sendUrl() {
        if (entry == null || group == null) return;
        String cur = entry.currentUrl();
        // Non-web addresses and the address last reported are skipped.
        if (cur == null || cur.isEmpty() || cur.equals(lastSentUrl)) return;
        if (!cur.startsWith("http://") && !cur.startsWith("https://")) return;
        lastSentUrl = cur;
        // Recording the URL lets BrowserManager.get ignore it when the server pushes it back, so
        // the page is not reloaded.
        entry.markSent(cur);
        // lastSentUrl is updated even when the channel can't be used, so the same address is not
        // retried.
        if (ClientPlayNetworking.canSend(SetUrlPayload.ID)) {
            ClientPlayNetworking.send(new SetUrlPayload(group.origin(), cur));
        }
    }

    private void nav(String method) {
        if (entry != null) entry.call(method);
        method_25395(null);
    }

    /**
     * A null or empty url, such as normalize's result for blank input, loads nothing but still
     * clears focus.
     */
    private void load(String url) {
        if (entry != null && url != null && !url.isEmpty()) {
            entry.call("loadURL", url);
            entry.call("setFocus", true);
        }
        method_25395(null);
    }

    static String normalize(String input) {
        String s = input == null ? "" : input.trim();
        if (s.isEmpty()) return "";
        if (s.startsWith("http://") || s.startsWith("https://")) return s;
        if (!s.contains(" ") && s.contains(".")) return "https://" + s;
        return "https://www.google.com/search?q=" + URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Screen point -> browser viewport pixel, or null when off the page. */
    private int[] toBrowser(double mx, double my) {
        if (entry == null || group == null) return null;
        if (isFullscreen()) {
            // Example with the rect above: a click at (200, 153) maps to ((196/392)·1280,
            // (96/196)·640) = (640, 313).
            if (mx < rx || my < ry || mx >= rx + rw || my >= ry + rh || rw <= 0 || rh <= 0) return null;
            return new int[]{(int) ((mx - rx) / rw * entry.pxWidth), (int) ((my - ry) / rh * entry.pxHeight)};
        }
        // World-view mode: cast a ray through the screen in the world.
        double ndcX = mx / this.field_22789 * 2.0 - 1.0;
        double ndcY = 1.0 - my / this.field_22790 * 2.0;
        return RenderState.raycast(group, entry.pxWidth, entry.pxHeight, ndcX, ndcY);
    }

    /** True when this screen drives the given logical browser instance. */
    public boolean controls(BrowserManager.Entry e) {
        // Identity check; BrowserManager's cursor guard uses it so page cursors apply only while
        // the controlling screen is open.
        return e != null && e == entry;
    }

    private boolean addressFocused() {
        return address != null && address.method_25370();
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Bar widgets get the press first; a press on empty bar space returns false and reaches
        // neither the page nor focus handling.
        if (super.method_25402(mx, my, button)) return true;
        if (my < BAR) return false;
        method_25395(null); // clicks into the page blur the address bar
        int[] p = toBrowser(mx, my);
        if (p != null && entry != null) {
            lastPoint = p;
            entry.call("sendMousePress", p[0], p[1], button);
            entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        super.method_25406(mx, my, button);
        int[] p = toBrowser(mx, my);
        // Fallback to the last forwarded point when the release is off the page.
        if (p == null) p = lastPoint;
        if (p != null && entry != null) entry.call("sendMouseRelease", p[0], p[1], button);
        return true;
    }

    public void method_16014(double mx, double my) {
        int[] p = toBrowser(mx, my);
        if (p != null && entry != null) {
            lastPoint = p;
            entry.call("sendMouseMove", p[0], p[1]);
        }
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        super.method_25403(mx, my, button, dx, dy);
        int[] p = toBrowser(mx, my);
        if (p != null && entry != null) {
            lastPoint = p;
            entry.call("sendMouseMove", p[0], p[1]);
        }
        return true;
    }

    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // With the cursor over the page, the wheel scrolls the page.
        int[] p = toBrowser(mx, my);
        if (p != null && entry != null) {
            // Only the vertical amount is forwarded; horizontal scrolling is dropped.
            entry.call("sendMouseWheel", p[0], p[1], vertical, 0);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes, even while the address field is being edited.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // While the address field has focus, keys stay with the widgets and Enter loads the
        // normalized text.
        if (addressFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                load(normalize(address.method_1882()));
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (entry != null) {
            entry.call("sendKeyPress", keyCode, (long) scanCode, modifiers);
            entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (addressFocused()) return super.method_16803(keyCode, scanCode, modifiers);
        if (entry != null) entry.call("sendKeyRelease", keyCode, (long) scanCode, modifiers);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (addressFocused()) return super.method_25400(chr, modifiers);
        // A zero character is never sent to the page.
        if (entry != null && chr != 0) entry.call("sendKeyTyped", chr, modifiers);
        return true;
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Removes focus from the browser and sends the final address before the entry is left to
        // BrowserManager's idle cleanup.
        if (entry != null) {
            entry.call("setFocus", false);
            sendUrl(); // report the final page address
        }
        if (field_22787 != null) {
            // Passing 0 to GLFW restores the default cursor so a shape set by the page doesn't
            // linger after closing.
            GLFW.glfwSetCursor(field_22787.method_22683().method_4490(), 0L);
        }
        super.method_25432();
    }
}
