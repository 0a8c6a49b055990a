package com.alnemex.client;

import com.alnemex.AlneMexMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1011;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_6880;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public class PhoneScreen extends class_437 {

    private static final DateTimeFormatter PHOTO_NAME =
            DateTimeFormatter.ofPattern("'photo_'yyyyMMdd_HHmmss");

    private final String phoneId;
    private PhoneBrowsers.Entry entry;
    private int ticks;
    /** Last known browser-space cursor (kept when the mouse wanders to the frame). */
    private int[] lastPoint;
    // Screen area occupied by the page (screen px).
    private int sx, sy, sw, sh;

    // --- camera: free view through the phone's rear camera + photo capture ---
    private boolean camera;
    private boolean pendingCapture;
    private int flash;
    private boolean prevHudHidden;
    private class_5498 prevPerspective;
    private boolean haveLast;
    private double lastMx, lastMy;
    private int vx, vy, vw, vh; // the camera viewfinder, in screen px

    private final List<class_4185> navButtons = new ArrayList<>();

    public PhoneScreen(String phoneId) {
        super(class_2561.method_43471("screen.alnemex.phone"));
        this.phoneId = phoneId;
    }

    /** True while {@code e} is the browser this screen controls. */
    public boolean controls(PhoneBrowsers.Entry e) {
        // The match is by identity, not equality.
        return e != null && e == entry;
    }

    public boolean isCameraMode() {
        return camera;
    }

    @Override
    protected void method_25426() {
        if (entry == null) {
            entry = PhoneBrowsers.get(phoneId);
        }
        boolean land = entry != null && entry.landscape;
        // Portrait frame (420x890) or landscape (890x420),
        // with a bar below for the navigation buttons.
        if (!land) {
            // The 8, 12 and 28 leave room for the outer margin, the bezel top and the nav bar. For
            // example, height 360 gives sh=312 and sw=312*420/890=147.
            sh = field_22790 - 8 - 12 - 28;
            sw = sh * PhoneBrowsers.PX_WIDTH / PhoneBrowsers.PX_HEIGHT;
        } else {
            // The width is capped by the screen width minus 40 so the frame fits. For example,
            // 640x360 gives min(600, 661)=600 and then sh=600*420/890=283.
            sw = Math.min(field_22789 - 40, (int) ((field_22790 - 8 - 12 - 28) * (double) PhoneBrowsers.PX_HEIGHT / PhoneBrowsers.PX_WIDTH));
            sh = sw * PhoneBrowsers.PX_WIDTH / PhoneBrowsers.PX_HEIGHT;
        }
        sx = (field_22789 - sw) / 2;
        // This centers the page plus its 40 px of bezel and bar, then shifts it down 12 px so the
        // bezel top stays on screen.
        sy = (field_22790 - (sh + 40)) / 2 + 12;

        navButtons.clear();
        int by = sy + sh + 5;
        int cx = field_22789 / 2;
        // Compact icon buttons.
        navButtons.add(method_37063(class_4185.method_46430(class_2561.method_43470("◀"),
                        b -> back()).method_46434(cx - 62, by, 26, 18).method_46431()));
        navButtons.add(method_37063(class_4185.method_46430(class_2561.method_43470("●"),
                        b -> home()).method_46434(cx - 30, by, 26, 18).method_46431()));
        navButtons.add(method_37063(class_4185.method_46430(class_2561.method_43470("⟳"),
                        b -> { if (entry != null) entry.call("reload"); })
                .method_46434(cx + 4, by, 26, 18).method_46431()));
        navButtons.add(method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.alnemex.rotate"), b -> rotate())
                .method_46434(cx + 36, by, 26, 18)
                .method_46436(class_7919.method_47407(class_2561.method_43471("screen.alnemex.rotate_tip")))
                .method_46431()));
        // Hidden while shooting : the whole screen becomes the viewfinder.
        navButtons.forEach(b -> b.field_22764 = !camera);

        // Viewfinder : 16:9, centered on the screen.
        vw = Math.min(field_22789 - 70, (int) ((field_22790 - 46) * 16.0 / 9.0));
        // For example, 640x360 gives vw=min(570, 558)=558 and vh=558*9/16=313.
        vh = vw * 9 / 16;
        // The viewfinder is shifted left to balance the shutter strip, which is 34 px wider on the
        // right than the left surround.
        vx = (field_22789 - vw) / 2 - 12;
        vy = (field_22790 - vh) / 2 - 6;
    }

    /** Flip the page between portrait and landscape. */
    private void rotate() {
        if (entry == null) return;
        entry.setLandscape(!entry.landscape);
        // Focus is cleared before the widgets are rebuilt.
        method_25395(null);
        method_41843(); // rebuild the layout for the new orientation
    }

    private void back() {
        if (entry == null) return;
        String url = entry.currentUrl();
        if (OsFiles.isPhonePage(url)) {
            entry.js("window.__phoneHome&&__phoneHome();"); // drop out of an open app
        } else {
            entry.call("goBack");
        }
    }

    private void home() {
        if (entry == null) return;
        if (OsFiles.isPhonePage(entry.currentUrl()))
            entry.js("window.__phoneHome&&__phoneHome();");
        else
            entry.call("loadURL", OsFiles.phoneHome(phoneId));
    }

    /** No background : the bezel and the page are drawn in render. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (camera) {
            // The capture runs at the start of render, before this screen draws anything, so the
            // saved frame holds the world without the surround, the grid or the flash. This frame
            // draws nothing else.
            if (pendingCapture) {
                pendingCapture = false;
                capture();   // grab the frame BEFORE drawing anything else
                flash = 6;
                return;
            }
            renderCamera(ctx);
            return;
        }
        ctx.method_25294(0, 0, field_22789, field_22790, 0x70000000);
        // Rounded dark-grey bezel around the page + navigation bar (pixel corners).
        int bx = sx - 7, by = sy - 12, bw = sw + 14, bh = sh + 12 + 28;
        ctx.method_25294(bx + 3, by, bx + bw - 3, by + bh, 0xFF15161A);
        ctx.method_25294(bx, by + 3, bx + bw, by + bh - 3, 0xFF15161A);
        ctx.method_25294(bx + 1, by + 1, bx + bw - 1, by + bh - 1, 0xFF22242A);
        // Top speaker slit.
        ctx.method_25294(field_22789 / 2 - 14, by + 5, field_22789 / 2 + 14, by + 7, 0xFF3A3D45);
        // Black backing behind the page.
        ctx.method_25294(sx, sy, sx + sw, sy + sh, 0xFF000000);
        // The page is drawn only once its texture exists; until then the black backing shows.
        if (entry != null && entry.glTexture() > 0)
            ctx.method_25290(entry.textureId, sx, sy, 0, 0, sw, sh, sw, sh);
        super.method_25394(ctx, mouseX, mouseY, delta); // draws the buttons
        // A missing MCEF message takes priority over the loading message.
        class_2561 status = !McefBridge.isPresent()
                ? class_2561.method_43471("screen.alnemex.no_mcef")
                : entry == null ? class_2561.method_43471("screen.alnemex.phone_loading") : null;
        if (status != null)
            ctx.method_27534(field_22793, status, field_22789 / 2, field_22790 / 2, 0xFFFF5555);
        // Control hint along the bottom edge.
        ctx.method_27535(field_22793,
                class_2561.method_43471("screen.alnemex.phone_hint"), 6, field_22790 - 12, 0xAAAAAA);
    }

    /** Camera mode : full-screen photography. */
    private void renderCamera(class_332 ctx) {
        int margin = 10, col = 0xFF15161A;
        // Dark surround (4 bars) around the viewfinder.
        ctx.method_25294(vx - margin, vy - margin, vx + vw + margin + 34, vy, col);              // top
        ctx.method_25294(vx - margin, vy + vh, vx + vw + margin + 34, vy + vh + margin, col);     // bottom
        ctx.method_25294(vx - margin, vy, vx, vy + vh, col);                                      // left
        ctx.method_25294(vx + vw, vy, vx + vw + margin + 34, vy + vh, col);                       // right strip (shutter drawn on top)
        // Shutter button, on the right strip.
        int cx = vx + vw + 22, cy = vy + vh / 2;
        ctx.method_25294(cx - 11, cy - 11, cx + 11, cy + 11, 0xFFDDDDDD); // ring
        ctx.method_25294(cx - 8, cy - 8, cx + 8, cy + 8, 0xFFFFFFFF);
        // Framing lines.
        int grid = 0x40FFFFFF;
        ctx.method_25294(vx + vw / 3, vy, vx + vw / 3 + 1, vy + vh, grid);
        ctx.method_25294(vx + 2 * vw / 3, vy, vx + 2 * vw / 3 + 1, vy + vh, grid);
        ctx.method_25294(vx, vy + vh / 3, vx + vw, vy + vh / 3 + 1, grid);
        ctx.method_25294(vx, vy + 2 * vh / 3, vx + vw, vy + 2 * vh / 3 + 1, grid);
        // Declenchement : flash blanc.
        if (flash > 0) {
            // Alpha is flash*40, which fades from 240 at flash 6 down to 40. The counter drops
            // once per rendered frame, not per tick.
            ctx.method_25294(vx, vy, vx + vw, vy + vh, ((flash * 40) << 24) | 0xFFFFFF);
            flash--;
        }
        boolean selfie = field_22787 != null
                && field_22787.field_1690.method_31044() == class_5498.field_26666;
        // Viewfinder hints, on the surround (the free edges).
        ctx.method_27534(field_22793, class_2561.method_43471(selfie ? "screen.alnemex.camera_selfie" : "screen.alnemex.camera"),
                vx + vw / 2, vy - margin + 1, 0xFFFFFF);
        ctx.method_27534(field_22793, class_2561.method_43471("screen.alnemex.camera_hint"),
                field_22789 / 2, vy + vh + margin + 4, 0xFFFFFF);
    }

    private void setCamera(boolean on) {
        // Does nothing if the state is unchanged, so a second "on" never overwrites the saved HUD
        // and perspective, and the call from method_25432 is harmless outside camera mode.
        if (field_22787 == null || camera == on) return;
        long handle = field_22787.method_22683().method_4490();
        camera = on;
        // The first mouse move after a switch only records a position, so the view never jumps.
        haveLast = false;
        navButtons.forEach(b -> b.field_22764 = !on);
        if (on) {
            // Remember HUD and perspective, hide the HUD and grab the mouse.
            prevHudHidden = field_22787.field_1690.field_1842;
            prevPerspective = field_22787.field_1690.method_31044();
            field_22787.field_1690.field_1842 = true;
            field_22787.field_1690.method_31043(class_5498.field_26664); // shoot in first person
            // Resets the cursor shape to the default before hiding it.
            GLFW.glfwSetCursor(handle, 0L);
            GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        } else {
            field_22787.field_1690.field_1842 = prevHudHidden;
            if (prevPerspective != null) field_22787.field_1690.method_31043(prevPerspective);
            GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            // The pointer comes back at the window center rather than where it was hidden.
            GLFW.glfwSetCursorPos(handle, field_22787.method_22683().method_4480() / 2.0,
                    field_22787.method_22683().method_4507() / 2.0);
            // Let the page refresh its photo gallery.
            if (entry != null) entry.js("window.__alnemexPhotos&&__alnemexPhotos();");
        }
    }

    /** Save the viewfinder area of the framebuffer as a photo in this phone's photo folder. */
    private void capture() {
        if (field_22787 == null) return;
        class_1011 shot = class_318.method_1663(field_22787.method_1522());
        // Framebuffer pixels per GUI pixel, for example 1920/640 = 3.0. The same factor is used
        // for both axes.
        double f = shot.method_4307() / (double) field_22789; // GUI -> framebuffer pixels
        // The crop is clamped to the framebuffer. If nothing is left, the grab is freed and no
        // photo is written.
        int cx = Math.max(0, (int) (vx * f)), cy = Math.max(0, (int) (vy * f));
        int cw = Math.min(shot.method_4307() - cx, (int) (vw * f));
        int ch = Math.min(shot.method_4323() - cy, (int) (vh * f));
        if (cw <= 0 || ch <= 0) { shot.close(); return; }
        class_1011 out = new class_1011(cw, ch, false);
        // The pixels are copied into a separate image so the full grab can be freed right away.
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < cw; x++)
                out.method_4305(x, y, shot.method_4315(cx + x, cy + y));
        shot.close();
        // Names have one-second resolution. A second shot in the same second gets a "_1", "_2",
        // ... suffix before ".png".
        String name = LocalDateTime.now().format(PHOTO_NAME) + ".png";
        Path dir = OsFiles.photoDir(phoneId);
        // Shutter sound.
        field_22787.method_1483().method_4873(
                class_1109.method_47978(class_3417.field_15015, 1.8f));
        // Directory creation and the PNG write run off the render thread. "out" is owned by this
        // task and always closed in finally.
        class_156.method_27958().execute(() -> {
            try {
                Files.createDirectories(dir);
                Path file = dir.resolve(name);
                int n = 1;
                // One save at a time, so a second shot in the same second sees the first's file.
                synchronized (PhoneScreen.class) {
                    while (Files.exists(file)) file = dir.resolve(name.replace(".png", "_" + (n++) + ".png"));
                    out.method_4314(file);       // written on a worker thread
                }
            } catch (Exception e) {
                AlneMexMod.LOGGER.error("Photo impossible a enregistrer", e);
            } finally {
                out.close();
            }
            // Refresh the photo list.
            OsFiles.writePhotoList(phoneId, true);
        });
    }

    @Override
    public void method_25393() {
        super.method_25393();
        ticks++;
        // The browser may not exist yet when the layout was first built. Once it is found, the
        // layout is rebuilt once for its orientation.
        if (entry == null) {
            entry = PhoneBrowsers.get(phoneId);
            if (entry == null) return;
            method_41843(); // entry known : rebuild the layout for its orientation
        }
        // Mark this phone's browser as in use.
        entry.lastUsed = System.currentTimeMillis();
        // Keep the cursor disabled while in camera mode.
        if (camera && field_22787 != null) {
            long h = field_22787.method_22683().method_4490();
            // Checked every tick so camera mode keeps the cursor hidden even if its input mode was
            // changed elsewhere.
            if (GLFW.glfwGetInputMode(h, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED)
                GLFW.glfwSetInputMode(h, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        }
        // Fires on the first tick after opening, then every 10 ticks. The photo list below
        // refreshes every 60 ticks.
        if (ticks % 10 == 1) pushWorldData();
        // Periodically refresh the photo list.
        if (ticks % 60 == 0) OsFiles.writePhotoList(phoneId, false);
    }

    /** Commands sent by the phone page. */
    public void handleCommand(String cmd) {
        // Only "camera" is handled by this screen; every other command goes to the shared handler.
        if (cmd.equals("camera")) { setCamera(true); return; }
        PhoneBrowsers.handleCommon(phoneId, cmd);
    }

    /** World data pushed into the browser. */
    private void pushWorldData() {
        if (field_22787 == null || field_22787.field_1724 == null
                || field_22787.field_1687 == null || entry == null) return;
        // Only the phone's own pages receive the data.
        if (!OsFiles.isPhonePage(entry.currentUrl())) return;
        class_1657 player = field_22787.field_1724;
        class_1937 world = field_22787.field_1687;
        class_2338 pos = player.method_24515();
        class_6880<class_1959> biome = world.method_23753(pos);
        String biomeName = biome.method_40230().map(k -> k.method_29177().method_12832()).orElse("?");
        long tod = world.method_8532();
        // Time 0 is 06:00. For example, tod=30500 gives day 2, t=6500, hour 12 and minute 30.
        long day = tod / 24000L + 1, t = tod % 24000L;
        int hour = (int) ((t / 1000 + 6) % 24); // the day starts at 06:00
        int minute = (int) ((t % 1000) * 60 / 1000);
        boolean snowy = biome.comp_349().method_48162(pos) == class_1959.class_1963.field_9383;
        // Yaw is normalized to [0, 360), so -90 becomes 270.
        float yaw = ((player.method_36454() % 360) + 360) % 360;
        // Locale.ROOT keeps "." as the decimal separator. Apostrophes are stripped from the names
        // because they are inlined into single-quoted JS strings.
        String js = String.format(Locale.ROOT,
                "window.__mcUpdate&&__mcUpdate({x:%d,y:%d,z:%d,yaw:%.1f,facing:'%s',biome:'%s'," +
                "day:%d,hour:%d,minute:%d,rain:%b,thunder:%b,snowy:%b,temp:%.2f,dim:'%s',moon:%d});",
                pos.method_10263(), pos.method_10264(), pos.method_10260(), yaw,
                player.method_5735().method_15434(), biomeName.replace("'", ""),
                day, hour, minute, world.method_8419(), world.method_8546(), snowy,
                biome.comp_349().method_8712(), world.method_27983().method_29177().method_12832()
                        .replace("'", ""), world.method_30273());
        entry.js(js);
    }

    /** Map a GUI coordinate to browser texture pixels ; null if outside the surface. */
    private int[] toBrowser(double mx, double my) {
        // Bounds are half-open. For example, the page center maps to (pxWidth/2, pxHeight/2).
        if (entry == null || mx < sx || my < sy || mx >= sx + sw || my >= sy + sh) return null;
        return new int[]{(int) ((mx - sx) / sw * entry.pxWidth()),
                (int) ((my - sy) / sh * entry.pxHeight())};
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (camera) {
            if (button == 0) pendingCapture = true; else if (button == 1) setCamera(false);
            return true; // left click shoots, right click leaves camera mode
        }
        // Clicks that land on a nav button are not forwarded to the page.
        if (super.method_25402(mx, my, button)) return true; // a nav button
        int[] p = toBrowser(mx, my);
        if (p != null) {
            lastPoint = p;
            entry.call("sendMousePress", p[0], p[1], button);
            entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (camera) return true;
        super.method_25406(mx, my, button);
        int[] p = toBrowser(mx, my);
        // lastPoint is only replaced by points inside the page.
        if (p == null) p = lastPoint; // a release outside the page goes to the last point
        if (p != null && entry != null) entry.call("sendMouseRelease", p[0], p[1], button);
        return true;
    }

    /** In camera mode, mouse movement turns the player ; otherwise it moves the page cursor. */
    @Override
    public void method_16014(double mx, double my) {
        if (camera) {
            if (haveLast && field_22787 != null && field_22787.field_1724 != null) {
                double scale = field_22787.method_22683().method_4495();
                // The sensitivity option is mapped to s in 0.2..0.8 for values 0..1, and k=s^3*8.
                // Sensitivity 0.5 gives k=1.0.
                double s = field_22787.field_1690.method_42495().method_41753() * 0.6 + 0.2;
                double k = s * s * s * 8.0;
                field_22787.field_1724.method_5872((mx - lastMx) * scale * k, (my - lastMy) * scale * k);
            }
            lastMx = mx;
            lastMy = my;
            haveLast = true;
            return;
        }
        int[] p = toBrowser(mx, my);
        if (p != null) {
            lastPoint = p;
            entry.call("sendMouseMove", p[0], p[1]);
        }
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (camera) return true;
        super.method_25403(mx, my, button, dx, dy);
        int[] p = toBrowser(mx, my);
        if (p != null) {
            lastPoint = p;
            entry.call("sendMouseMove", p[0], p[1]);
        }
        return true;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (camera) return true;
        int[] p = toBrowser(mx, my);
        // Only vertical scrolling is forwarded; the horizontal amount is dropped.
        if (p != null) entry.call("sendMouseWheel", p[0], p[1], vertical, 0);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is checked before camera mode and before the page, so it always closes the
        // screen. Closing also restores the camera state through method_25432.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419(); // a page listening for Escape must not intercept
            return true;    // the close ; leaving the screen also drops the phone's focus
        }
        // F7 flips the page between portrait and landscape (outside camera mode).
        if (!camera && keyCode == GLFW.GLFW_KEY_F7) { rotate(); return true; }
        if (camera) {
            if (keyCode == GLFW.GLFW_KEY_V && field_22787 != null) {
                // V toggles between first person and the selfie perspective.
                boolean selfie = field_22787.field_1690.method_31044() == class_5498.field_26666;
                field_22787.field_1690.method_31043(selfie ? class_5498.field_26664 : class_5498.field_26666);
            }
            else if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER) pendingCapture = true;
            else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) setCamera(false);
            // Every key is consumed in camera mode, so none reaches the page.
            return true;
        }
        if (entry != null) {
            entry.call("sendKeyPress", keyCode, (long) scanCode, modifiers);
            entry.call("setFocus", true);
        }
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (!camera && entry != null) entry.call("sendKeyRelease", keyCode, (long) scanCode, modifiers);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // A '\0' char is never forwarded.
        if (!camera && entry != null && chr != '\0') entry.call("sendKeyTyped", chr, modifiers);
        return true;
    }

    /** The game keeps running while the phone is open. */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Restores the HUD, perspective and cursor if camera mode was on; otherwise this call does
        // nothing.
        setCamera(false); // always give the mouse and viewpoint back
        if (entry != null) entry.call("setFocus", false);
        if (field_22787 != null) GLFW.glfwSetCursor(field_22787.method_22683().method_4490(), 0L);
        super.method_25432();
    }
}
