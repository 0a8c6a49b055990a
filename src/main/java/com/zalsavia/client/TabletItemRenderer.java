/*
 * Draws the tablet item in item-local units from 0 to 1 as three layers: a thin textured box for
 * the body, a switched-off screen quad, and, when the stack's linked screen already has a browser
 * with a texture, the page itself. Each layer sits slightly further out on z than the previous one
 * (front face, then +0.001, then +0.002) so they do not z-fight. The page is letterboxed inside
 * the screen area to keep its pixel aspect ratio.
 */
package com.zalsavia.client;

import com.zalsavia.WebScreenMod;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.joml.Matrix4f;

/**
 * Rendu de l'item tablette : un pavé texturé pour le corps, l'écran éteint
 * sur la face avant, et par-dessus la page rendue quand la tablette est liée.
 */
public class TabletItemRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {
    private static final class_2960 BODY =
            WebScreenMod.id("textures/item/tablet_body.png");
    private static final class_2960 SCREEN_OFF =
            WebScreenMod.id("textures/item/tablet_screen.png");

    // dimensions du corps
    private static final float X0 = 0f, X1 = 1f;
    /**
     * The body is 0.62 tall and 0.06 deep, centred on z = 0.5.
     */
    private static final float Y0 = 0.19f, Y1 = 0.81f;
    private static final float Z0 = 0.47f, Z1 = 0.53f;

    // zone de l'écran, un peu en retrait du cadre
    private static final float SX0 = 0.045f, SX1 = 0.955f;
    /**
     * The screen area is 0.91 × 0.53 and, like the body, centred on (0.5, 0.5), which lets the
     * page be centred there too.
     */
    private static final float SY0 = 0.235f, SY1 = 0.765f;

    public void render(class_1799 stack, class_811 mode, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        class_4587.class_4665 entry = matrices.method_23760();

        // corps de la tablette
        class_4588 body = vertexConsumers.getBuffer(
                class_1921.method_23578(BODY));
        box(body, entry, X0, Y0, Z0, X1, Y1, Z1, light, overlay);

        // écran éteint, juste devant la face avant
        class_4588 off = vertexConsumers.getBuffer(
                class_1921.method_23578(SCREEN_OFF));
        // Normal +z, with the texture spanning the whole area and v = 1 at the bottom edge.
        quadEntity(off, entry, SX0, SY0, SX1, SY1, Z1 + 0.001f,
                0, 0, 1, 1, 0, 0, 1, light, overlay);

        // page rendue, contenue dans l'écran sans déformation
        BrowserManager.Entry e = TabletLinks.entryFor(stack);
        // Checking both sizes first keeps the ratio below finite and positive.
        if (e == null || e.glTexture() <= 0 || e.pxWidth <= 0 || e.pxHeight <= 0) {
            return;
        }
        float areaW = SX1 - SX0;
        float areaH = SY1 - SY0;
        // Fit width first and fall back to height: 1280×720 gives ratio ≈ 1.78, w = 0.91 and h ≈
        // 0.51, which fits under 0.53; a square 800×800 page gives h = 0.91, too tall, so h = 0.53
        // and w = 0.53.
        float ratio = (float) e.pxWidth / e.pxHeight;
        float w = areaW, h = areaW / ratio;
        if (h > areaH) {
            h = areaH;
            w = areaH * ratio;
        }
        float cx = 0.5f, cy = 0.5f;
        float x0 = cx - w / 2, x1 = cx + w / 2;
        float y0 = cy - h / 2, y1 = cy + h / 2;
        float z = Z1 + 0.002f;

        // Uses the texture id from the entry directly; the quad carries no normal or overlay,
        // matching textVertex.
        class_4588 vc = vertexConsumers.getBuffer(
                class_1921.method_23028(e.textureId));
        Matrix4f m = entry.method_23761();
        int full = 0xF000F0;
        textVertex(vc, m, x0, y0, z, 0, 1, full);
        textVertex(vc, m, x1, y0, z, 1, 1, full);
        textVertex(vc, m, x1, y1, z, 1, 0, full);
        textVertex(vc, m, x0, y1, z, 0, 0, full);
        // double-face : le même quad dans l'ordre inverse
        textVertex(vc, m, x0, y1, z, 0, 0, full);
        textVertex(vc, m, x1, y1, z, 1, 0, full);
        textVertex(vc, m, x1, y0, z, 1, 1, full);
        textVertex(vc, m, x0, y0, z, 0, 1, full);
    }

    /**
     * Writes only position, colour, UV and light, unlike quadVertex, which also writes overlay and
     * a normal.
     */
    private static void textVertex(class_4588 vc, Matrix4f m, float x, float y, float z,
                                   float u, float v, int light) {
        vc.method_22918(m, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v).method_60803(light);
    }

    /**
     * The normal is passed together with the pose entry, alongside the same entry's matrix for the
     * position.
     */
    private static void quadVertex(class_4588 vc, class_4587.class_4665 en, float x, float y, float z,
                                   float u, float v, float nx, float ny, float nz, int light, int overlay) {
        vc.method_22918(en.method_23761(), x, y, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(en, nx, ny, nz);
    }

    /**
     * Corners go (x0,y0), (x1,y0), (x1,y1), (x0,y1), counter-clockwise seen from +z, with v1 at
     * the bottom so the texture's top lands on y1.
     */
    private static void quadEntity(class_4588 vc, class_4587.class_4665 en,
                                   float x0, float y0, float x1, float y1, float z,
                                   float u0, float v0, float u1, float v1,
                                   float nx, float ny, float nz, int light, int overlay) {
        quadVertex(vc, en, x0, y0, z, u0, v1, nx, ny, nz, light, overlay);
        quadVertex(vc, en, x1, y0, z, u1, v1, nx, ny, nz, light, overlay);
        quadVertex(vc, en, x1, y1, z, u1, v0, nx, ny, nz, light, overlay);
        quadVertex(vc, en, x0, y1, z, u0, v0, nx, ny, nz, light, overlay);
    }

    /**
     * Un pavé : les faces avant et arrière portent la texture entière, les
     * tranches une bande de 0.1 de la texture.
     */
    private static void box(class_4588 vc, class_4587.class_4665 en,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int light, int overlay) {
        // faces avant/arrière (z constant)
        quadEntity(vc, en, x0, y0, x1, y1, z1, 0, 0, 1, 1, 0, 0, 1, light, overlay);
        // The back face reuses the front's corner order and UVs, with the normal flipped to −z.
        quadEntity(vc, en, x0, y0, x1, y1, z0, 0, 0, 1, 1, 0, 0, -1, light, overlay);

        // face haut (y constant)
        quadVertex(vc, en, x0, y1, z0, 0, 0, 0, 1, 0, light, overlay);
        // Top and bottom faces map z across v from 0 to 0.1 and x across u.
        quadVertex(vc, en, x0, y1, z1, 0, 0.1f, 0, 1, 0, light, overlay);
        quadVertex(vc, en, x1, y1, z1, 1, 0.1f, 0, 1, 0, light, overlay);
        quadVertex(vc, en, x1, y1, z0, 1, 0, 0, 1, 0, light, overlay);

        // face bas
        quadVertex(vc, en, x0, y0, z0, 0, 0, 0, -1, 0, light, overlay);
        quadVertex(vc, en, x1, y0, z0, 1, 0, 0, -1, 0, light, overlay);
        quadVertex(vc, en, x1, y0, z1, 1, 0.1f, 0, -1, 0, light, overlay);
        quadVertex(vc, en, x0, y0, z1, 0, 0.1f, 0, -1, 0, light, overlay);

        // face gauche (x constant)
        quadVertex(vc, en, x0, y0, z0, 0, 0, -1, 0, 0, light, overlay);
        // Left and right faces map z across u from 0 to 0.1 and y across v.
        quadVertex(vc, en, x0, y0, z1, 0.1f, 0, -1, 0, 0, light, overlay);
        quadVertex(vc, en, x0, y1, z1, 0.1f, 1, -1, 0, 0, light, overlay);
        quadVertex(vc, en, x0, y1, z0, 0, 1, -1, 0, 0, light, overlay);

        // face droite
        quadVertex(vc, en, x1, y0, z0, 0, 0, 1, 0, 0, light, overlay);
        quadVertex(vc, en, x1, y1, z0, 0, 1, 1, 0, 0, light, overlay);
        quadVertex(vc, en, x1, y1, z1, 0.1f, 1, 1, 0, 0, light, overlay);
        quadVertex(vc, en, x1, y0, z1, 0.1f, 0, 1, 0, 0, light, overlay);
    }
}
