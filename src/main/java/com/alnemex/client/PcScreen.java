package com.alnemex.client;

import com.alnemex.PcGeometry;
import com.alnemex.block.PcBlock;
import com.alnemex.block.PcBlockEntity;
import com.alnemex.net.PcPowerPayload;
import com.alnemex.net.SetPcUrlPayload;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Browser screen for a PC. In fullscreen mode the page is drawn centred over
 * the GUI; otherwise the cursor is mapped onto the monitor in the world. Mouse
 * and keyboard input go to the PC's shared browser.
 */
public class PcScreen extends class_437 {

    private static final int BAR = 24;

    /** true = page drawn over the whole GUI; false = input mapped onto the
     * monitor in the world. */
    private static boolean fullscreen = true;

    private final class_2338 pos;
    private PcBrowsers.Entry entry;
    private class_342 address;
    private int[] lastPoint; // last browser-space mouse position
    private String lastSentUrl; // last URL pushed to the server component
    private int ticks;
    private int rx, ry, rw, rh; // page rect in fullscreen mode

    /** Picks command hashes off the page URL. */
    private final HashCommand hashCmd = new HashCommand();
    /** "game mode": the cursor is captured, clicks go in at the centre, motion
     * is injected as relative mouse movement, keys are forwarded; F6 toggles it. */
    private boolean gameMode;
    private boolean wasGameSite, haveLastMouse;
    private double lastMx, lastMy, accX, accY;

    /** Tell the server to power this PC off and close the screen. */
    private void powerOff() {
        if (ClientPlayNetworking.canSend(PcPowerPayload.ID)) {
            ClientPlayNetworking.send(new PcPowerPayload(this.pos, false));
        }
        // The screen is closed even when the power packet cannot be sent.
        this.method_25419();
    }

    public boolean isGameMode() {
        return this.gameMode;
    }

    private void setGameMode(boolean on) {
        // Without a client there is no window handle. In that case the method returns before
        // touching gameMode, which keeps its old value.
        if (this.field_22787 == null)
            return;
        long win = this.field_22787.method_22683().method_4490();
        this.gameMode = on;
        // Resetting here makes the next motion event a fresh start and discards any leftover
        // fraction from an earlier session.
        this.haveLastMouse = false;
        this.accX = this.accY = 0;
        if (on) {
            this.method_25395(null); // stop the address bar absorbing game keys/paste
            // capture the cursor, plus a page-side shim that fakes
            // requestPointerLock() and exposes move/key helpers to the Java side
            GLFW.glfwSetCursor(win, 0L);
            GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            if (this.entry != null) {
                // The shim marks each window with __alnemexShim, so injecting it again is a no-op
                // for a window that already has it. It also walks nested frames; frames that throw
                // on access are skipped by the try blocks.
                this.entry.js(GameInput.SHIM);
                this.entry.call("setFocus", true); // enables text input / canvas focus
            }
        } else {
            GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            // recentre the OS cursor in the window
            GLFW.glfwSetCursorPos(win,
                    this.field_22787.method_22683().method_4480() / 2.0,
                    this.field_22787.method_22683().method_4507() / 2.0);
            // Release the shimmed pointer lock too.
            if (this.entry != null)
                this.entry.js(GameInput.exitJs());
        }
    }

    /** Browser-space centre, where game-mode clicks go in. */
    private int[] center() {
        return new int[] { 650, 400 };
    }

    public PcScreen(class_2338 pos) {
        super(class_2561.method_43471("screen.alnemex.title"));
        this.pos = pos;
    }

    public boolean controls(PcBrowsers.Entry e) {
        // This is an identity check, and it is false before an entry is assigned.
        return e != null && e == this.entry;
    }

    /** URL the server stores for this PC, or null. */
    private String serverUrl() {
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.pos) instanceof PcBlockEntity pc)
            return pc.getUrl();
        return null;
    }

    @Override
    protected void method_25426() {
        if (this.entry == null) {
            String server = this.serverUrl();
            // This may return null; the tick handler retries until it gets an entry.
            this.entry = PcBrowsers.get(this.pos, server);
            // Seeding this with the server's own URL keeps sendUrl from sending that same URL
            // straight back.
            if (server != null && !server.isEmpty())
                this.lastSentUrl = server;
        }

        int x = 4;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("◀"), b -> this.nav("goBack"))
                .method_46434(x, 2, 20, 20).method_46431());
        x += 22;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("▶"), b -> this.nav("goForward"))
                .method_46434(x, 2, 20, 20).method_46431());
        x += 22;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("⟳"), b -> this.nav("reload"))
                .method_46434(x, 2, 20, 20).method_46431());
        x += 24;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.alnemex.desktop"), b -> {
            if (this.entry != null)
                this.entry.goHome(); // desktop = this PC's CubeOS
            this.method_25395(null);
        }).method_46434(x, 2, 60, 20).method_46431());
        x += 64;

        int rightW = 180; // OK, mode, OFF
        // rightW covers OK (30 + 2), mode (84 + 2), OFF (58) and a 4 px gap. With a 480 px wide
        // GUI, x is 136 here and the field gets 480 - 136 - 180 - 4 = 160 px. It never drops below
        // 60, even if that pushes the right buttons off-screen.
        int fieldW = Math.max(60, this.field_22789 - x - rightW - 4);
        this.address = new class_342(this.field_22793, x, 3, fieldW, 18, class_2561.method_43471("screen.alnemex.address"));
        this.address.method_1880(4096);
        this.address.method_1852(displayUrl(this.entry != null ? this.entry.currentUrl() : null));
        this.address.method_1870(false);
        this.method_37063(this.address);
        x += fieldW + 4;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("OK"), b -> this.load(this.normalize(this.address.method_1882())))
                .method_46434(x, 2, 30, 20).method_46431());
        x += 32;
        this.method_37063(class_4185.method_46430(this.modeText(), b -> {
            fullscreen = !fullscreen;
            b.method_25355(this.modeText());
            this.method_25395(null);
        }).method_46434(x, 2, 84, 20).method_46431());
        x += 86;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.alnemex.power_off"),
                b -> this.powerOff()).method_46434(x, 2, 58, 20).method_46431());
    }

    private class_2561 modeText() {
        return class_2561.method_43471(fullscreen ? "screen.alnemex.mode_world" : "screen.alnemex.mode_full");
    }

    /** Local CubeOS pages show as "CubeOS" in the address bar. */
    private static String displayUrl(String url) {
        if (url == null)
            return "";
        if (url.startsWith(OsFiles.base()))
            return "CubeOS";
        return url;
    }

    /** No default background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Fullscreen browser page, toolbar, status overlay and hint.
     */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (fullscreen) {
            // page on a dark backdrop with a border
            this.computeRect();
            ctx.method_25294(0, BAR, this.field_22789, this.field_22790, 0xE0101014); // CubeOS desktop
            ctx.method_25294(rx - 6, ry - 6, rx + rw + 6, ry + rh + 6, 0xFF2A2A30); // PC border
            ctx.method_25294(rx - 1, ry - 1, rx + rw + 1, ry + rh + 1, 0xFF000000);
            // blit the page texture into the rect
            if (this.entry != null && this.entry.glTexture() > 0) {
                // The texture is stretched to the rect; glTexture() > 0 guards against a texture
                // that does not exist yet.
                ctx.method_25290(this.entry.textureId, rx, ry, 0.0F, 0.0F, rw, rh, rw, rh);
            }
        }

        ctx.method_25294(0, 0, this.field_22789, BAR, 0xC0101010); // toolbar
        super.method_25394(ctx, mouseX, mouseY, delta); // buttons + address field

        class_2561 status = this.status();
        if (status != null) {
            int w = this.field_22793.method_27525(status);
            ctx.method_25294(this.field_22789 / 2 - w / 2 - 6, this.field_22790 / 2 - 10, this.field_22789 / 2 + w / 2 + 6, this.field_22790 / 2 + 12, 0xC0000000);
            ctx.method_27534(this.field_22793, status, this.field_22789 / 2, this.field_22790 / 2 - 3, 0xFFFF5555);
        }

        // Game mode: send the accumulated mouse motion as whole pixels, once
        // per frame, keeping the remainder for the next one.
        if (this.gameMode && this.entry != null) {
            // The casts truncate toward zero, so only whole pixels are sent and the fraction stays
            // in accX/accY for the next frame. With accX = 2.7 this sends 2 and keeps 0.7; with
            // -1.4 it sends -1 and keeps -0.4. Movements smaller than a pixel add up over frames
            // instead of being lost.
            int dx = (int) accX, dy = (int) accY;
            if (dx != 0 || dy != 0) {
                this.entry.js(GameInput.moveJs(dx, dy));
                accX -= dx;
                accY -= dy;
            }
        }
        // contextual hint at the bottom
        class_2561 hint = class_2561.method_43471(this.gameMode ? "screen.alnemex.hint_game"
                : GameInput.isGameSite(this.entry != null ? this.entry.currentUrl() : null)
                        ? "screen.alnemex.hint_game_off" : "screen.alnemex.hint");
        int hw = this.field_22793.method_27525(hint);
        ctx.method_25294(this.field_22789 / 2 - hw / 2 - 4, this.field_22790 - 13, this.field_22789 / 2 + hw / 2 + 4, this.field_22790 - 1, 0x90000000);
        ctx.method_27534(this.field_22793, hint, this.field_22789 / 2, this.field_22790 - 11, 0xFFFFFF);
    }

    private class_2561 status() {
        if (!McefBridge.isPresent())
            return class_2561.method_43471("screen.alnemex.no_mcef");
        if (this.entry == null)
            return class_2561.method_43471("screen.alnemex.loading");
        return null;
    }

    /**
     * Page rect below the toolbar: full width minus a margin with the 1300:800
     * aspect kept; if that is too tall the height limits it. Centred.
     */
    private void computeRect() {
        int areaY = BAR + 10;
        int areaH = this.field_22790 - areaY - 20;
        int areaW = this.field_22789 - 24;
        // 1300 / 800 = 1.625, the browser-space size used by toBrowser and center(). With a
        // 424x240 GUI: areaW = 400, so rh = 246 at first. areaH is 240 - 34 - 20 = 186, which is
        // smaller, so rh = 186 and rw = 302. That gives rx = 61 and ry = 34.
        double ratio = 1.625;
        this.rw = areaW;
        this.rh = (int) (this.rw / ratio);
        if (this.rh > areaH) {
            this.rh = areaH;
            this.rw = (int) (this.rh * ratio);
        }
        this.rx = (this.field_22789 - this.rw) / 2;
        this.ry = areaY + (areaH - this.rh) / 2;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.ticks++;
        if (this.field_22787 == null || this.field_22787.field_1687 == null)
            return;

        // close if the PC block is gone
        class_2680 state = this.field_22787.field_1687.method_8320(this.pos);
        // Closes the screen as soon as the block at pos is no longer a PC, for example after it
        // was broken.
        if (!(state.method_26204() instanceof PcBlock)) {
            this.method_25419();
            return;
        }

        if (this.entry == null) {
            this.entry = PcBrowsers.get(this.pos, this.serverUrl());
            if (this.entry == null)
                return;
        }
        // This is refreshed every tick while the screen is open.
        this.entry.lastUsed = System.currentTimeMillis(); // we're using it
        // The address box compares against the display form ("CubeOS"), while game detection and
        // command hashes below use the raw URL.
        String current = displayUrl(this.entry.currentUrl()); // desktop → CubeOS
        // never overwrite the box while it's focused
        if (this.address != null && !this.address.method_25370() && !current.equals(this.address.method_1882())) {
            this.address.method_1852(current);
            this.address.method_1870(false);
        }
        if (this.ticks % 40 == 0) { // keep the server component in sync (~2 s)
            this.sendUrl();
        }

        // enter game mode when a game page is reached, leave it when the page
        // navigates elsewhere
        String cur = this.entry.currentUrl();
        boolean gameSite = GameInput.isGameSite(cur);
        // A page that navigates gets a new window without the shim. Re-running the idempotent
        // script every 20 ticks installs it there.
        if (gameSite && this.ticks % 20 == 0) // re-inject (survives re-navigation)
            this.entry.js(GameInput.SHIM);
        // Both checks fire only on a change of gameSite, not while it stays the same. A manual F6
        // toggle is therefore not undone every tick. If game mode is turned off on a game page, it
        // stays off until the page leaves the game site and comes back.
        if (gameSite && !this.wasGameSite && !this.gameMode) {
            this.setGameMode(true);
        }
        if (!gameSite && this.wasGameSite && this.gameMode) {
            this.setGameMode(false);
        }
        // This must come after both transition checks, or they would compare against the current
        // tick's value.
        this.wasGameSite = gameSite;

        // keep the cursor captured while in game mode
        if (this.gameMode) {
            long win = this.field_22787.method_22683().method_4490();
            // Something else may reset the cursor mode while the screen is open, so the capture is
            // re-applied each tick.
            if (GLFW.glfwGetInputMode(win, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED)
                GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        }

        // command hashes from the page (open folder, shutdown)
        String cmd = this.hashCmd.take(cur, this.entry.browser);
        if ("openwall".equals(cmd))
            OsFiles.openWallpaperFolder();
        else if ("shutdown".equals(cmd)) {
            this.powerOff();
            return; // powerOff() closed this screen
        }
        if (this.ticks % 40 == 0) // refresh the wallpaper list (~2 s)
            OsFiles.writeWallpaperList();
    }

    /** Push a new PC URL to the server component (only on change). */
    private void sendUrl() {
        if (this.entry == null)
            return;
        String shown = OsFiles.toPortable(this.entry.currentUrl());
        // Command hashes are neither sent nor recorded in lastSentUrl.
        if (shown != null && shown.contains("#alnemex:"))
            return; // command hashes are not sent
        // A null, empty or repeated URL sends nothing, so sending every 40 ticks costs nothing
        // while the page stays put.
        if (shown == null || shown.isEmpty() || shown.equals(this.lastSentUrl))
            return;
        this.lastSentUrl = shown;
        this.entry.markSent(shown);
        if (ClientPlayNetworking.canSend(SetPcUrlPayload.ID)) {
            ClientPlayNetworking.send(new SetPcUrlPayload(this.pos, shown));
        }
    }

    private void nav(String method) {
        if (this.entry != null)
            this.entry.call(method);
        this.method_25395(null); // drop widget focus so keys go to the page
    }

    private void load(String url) {
        if (this.entry != null && url != null && !url.isEmpty()) {
            this.entry.call("loadURL", url);
            this.entry.call("setFocus", true);
        }
        this.method_25395(null);
    }

    /** Bring an address-bar entry into a loadable URL. */
    private String normalize(String input) {
        String s = input == null ? "" : input.trim();
        // This mirrors displayUrl. The box shows "CubeOS" for any page under OsFiles.base(), so
        // submitting it unchanged returns to this PC's home page, in any letter case.
        if (s.isEmpty() || s.equalsIgnoreCase("CubeOS"))
            return OsFiles.home(this.pos); // back to this PC's desktop
        // Only lowercase schemes pass through unchanged.
        if (s.startsWith("http://") || s.startsWith("https://"))
            return s;
        if (!s.contains(" ") && s.contains(".")) // looks like a host/domain
            return "https://" + s;
        return "https://www.google.com/search?q=" + URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // --- input -> CEF, in the same resolution as the in-world path --------------

    private int[] toBrowser(double mx, double my) {
        if (this.entry == null)
            return null;
        if (fullscreen) { // only inside the page rect
            // rw and rh are only set by computeRect during a fullscreen render, so they are zero
            // until the first frame. Input before that is dropped.
            if (this.rw <= 0 || this.rh <= 0)
                return null;
            // The right and bottom edges are exclusive, so the truncated result stays within
            // 0..1299 and 0..800-1.
            if (mx < this.rx || my < this.ry || mx >= this.rx + this.rw || my >= this.ry + this.rh)
                return null;
            // Scales the offset inside the rect to 1300x800 browser space. With rw = 302, a cursor
            // 151 px right of rx maps to x = 650.
            return new int[] {
                    (int) ((mx - this.rx) / this.rw * PcGeometry.PX_WIDTH),
                    (int) ((my - this.ry) / this.rh * PcGeometry.PX_HEIGHT) };
        }
        // otherwise map the cursor onto the monitor surface by raycast
        if (this.field_22787 == null || this.field_22787.field_1687 == null)
            return null;
        class_2680 st = this.field_22787.field_1687.method_8320(this.pos);
        if (!(st.method_26204() instanceof PcBlock))
            return null;
        PcGeometry.Surface s = PcGeometry.surface(this.pos,
                st.method_11654(PcBlock.FACING));
        // Converts the GUI cursor to -1..1 on both axes, with y flipped so the top of the screen
        // is +1. mx = 0 gives -1, and mx = width gives +1.
        return RenderState.raycast(s, PcGeometry.PX_WIDTH, PcGeometry.PX_HEIGHT,
                mx / this.field_22789 * 2 - 1, 1 - my / this.field_22790 * 2);
    }

    private boolean addressFocused() {
        return this.address != null && this.address.method_25370();
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (this.gameMode) { // game mode: clicks at the centre, GUI untouched
            if (this.entry != null) {
                int[] c = this.center();
                this.entry.call("sendMousePress", c[0], c[1], button);
                this.entry.call("setFocus", true); // first click focuses the canvas
            }
            return true;
        }
        // Widgets get the click first, so toolbar buttons and the address box still work over the
        // page.
        if (super.method_25402(mx, my, button))
            return true; // toolbar widget
        if (my < BAR)
            return false; // toolbar background
        // Focus is cleared even when the click lands outside the page rect.
        this.method_25395(null); // page click takes keyboard away from the address box
        int[] p = this.toBrowser(mx, my);
        if (p != null) {
            this.lastPoint = p;
            this.entry.call("sendMousePress", p[0], p[1], button);
            this.entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (this.gameMode) {
            if (this.entry != null) {
                int[] c = this.center();
                this.entry.call("sendMouseRelease", c[0], c[1], button);
            }
            return true;
        }
        super.method_25406(mx, my, button);
        int[] p = this.toBrowser(mx, my);
        // Falling back to the last point inside the page means the browser always gets a release
        // to match its press, so a drag never stays stuck.
        if (p == null)
            p = this.lastPoint; // released outside the page: close the drag
        if (p != null && this.entry != null) {
            this.entry.call("sendMouseRelease", p[0], p[1], button);
        }
        return true;
    }

    public void method_16014(double mx, double my) {
        if (this.gameMode) {
            // accumulate movement in window pixels (sent once per frame in
            // method_25394)
            if (this.haveLastMouse && this.field_22787 != null) {
                double s = this.field_22787.method_22683().method_4495();
                // Only a delta from the previous event is added. After game mode is toggled, the
                // first event just records the position, so a stale lastMx cannot cause a jump.
                this.accX += (mx - this.lastMx) * s;
                this.accY += (my - this.lastMy) * s;
            }
            this.lastMx = mx;
            this.lastMy = my;
            this.haveLastMouse = true;
            return;
        }
        int[] p = this.toBrowser(mx, my);
        if (p != null) {
            this.lastPoint = p;
            this.entry.call("sendMouseMove", p[0], p[1]);
        }
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (this.gameMode)
            return true;
        super.method_25403(mx, my, button, dx, dy);
        int[] p = this.toBrowser(mx, my);
        if (p != null) {
            this.lastPoint = p;
            this.entry.call("sendMouseMove", p[0], p[1]);
        }
        return true;
    }

    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // In game mode the wheel goes in at the centre. Horizontal scroll is never forwarded; 0 is
        // passed in its place.
        int[] p = this.gameMode ? this.center() : this.toBrowser(mx, my);
        if (p != null && this.entry != null)
            this.entry.call("sendMouseWheel", p[0], p[1], vertical, 0);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // This is checked before game-mode forwarding and address editing, so Esc always closes
        // the screen and never reaches the page.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        // F6 is consumed here and never forwarded to the page.
        if (keyCode == GLFW.GLFW_KEY_F6) { // toggle game mode by hand
            this.setGameMode(!this.gameMode);
            return true;
        }
        // In game mode a key goes to the page twice: once as this synthetic JS event, and again as
        // the native sendKeyPress below. The address box has no focus then, because setGameMode
        // cleared it.
        if (this.gameMode && this.entry != null) {
            String js = GameInput.keyJs(true, keyCode);
            if (js != null)
                this.entry.js(js);
        }
        if (this.addressFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                this.load(this.normalize(this.address.method_1882()));
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers); // normal edit-box editing
        }
        if (this.entry != null) { // Tab and friends live in the page here
            this.entry.call("sendKeyPress", keyCode, (long) scanCode, modifiers);
            this.entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (this.gameMode && this.entry != null) {
            String js = GameInput.keyJs(false, keyCode);
            if (js != null)
                this.entry.js(js);
        }
        if (this.addressFocused())
            return super.method_16803(keyCode, scanCode, modifiers);
        if (this.entry != null)
            this.entry.call("sendKeyRelease", keyCode, (long) scanCode, modifiers);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.addressFocused())
            return super.method_25400(chr, modifiers);
        // A zero char is not forwarded.
        if (this.entry != null && chr != 0)
            this.entry.call("sendKeyTyped", chr, modifiers);
        return true;
    }

    /** Esc is handled in method_25404. */
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        if (this.entry != null) {
            // The shimmed pointer lock is released before the browser loses focus, so the page
            // does not stay in a locked state.
            if (this.gameMode)
                this.entry.js(GameInput.exitJs());
            this.entry.call("setFocus", false);
            // The final URL is pushed even if it changed less than 40 ticks ago.
            this.sendUrl(); // push the final state to the server component
        }
        this.gameMode = false;
        // restore the normal cursor shape
        if (this.field_22787 != null)
            GLFW.glfwSetCursor(
                    this.field_22787.method_22683().method_4490(), 0L);
        super.method_25432();
    }
}
