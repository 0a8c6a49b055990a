/*
 * Draws the phone item as a thin textured box with a blank screen inset on its front. When a live
 * browser entry exists for the stack's PHONE_ID, it adds that browser's texture on a two-sided
 * quad just in front of the blank screen. The frame's width and height swap with the entry's
 * landscape flag, so the model follows the browser's own resolution. render builds every face
 * through box, quad, vertex and textVertex, and the layers are kept apart only by small z offsets.
 */
package com.alnemex.client;

import com.alnemex.AlneMexMod;
import com.alnemex.ModRegistry;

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
 * Téléphone tenu en main et posé dans le monde : corps fin, écran qui suit
 * l'orientation choisie (portrait/paysage), et contenu = texture du même
 * navigateur MCEF que l'écran 2D.
 */
public class PhoneItemRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {

    private static final class_2960 BODY = AlneMexMod.id("textures/item/phone_body.png");
    private static final class_2960 SCREEN_OFF = AlneMexMod.id("textures/item/phone_screen.png");

    /**
     * Body thickness is 0.05, centred on 0.5 like the x and y extents.
     */
    private static final float Z0 = 0.475f;
    private static final float Z1 = 0.525f;

    @Override
    public void render(class_1799 stack, class_811 mode, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        // existing never creates a browser and returns null for a null id. A stack whose phone has
        // no live browser therefore draws only the body and the blank screen, always in portrait.
        PhoneBrowsers.Entry e = PhoneBrowsers.existing(stack.method_57824(ModRegistry.PHONE_ID));
        boolean land = e != null && e.landscape;
        // cadre aux proportions du navigateur (ou inversé), écran à l'intérieur
        float w = land ? 0.96f : 0.47f;
        float h = land ? 0.47f : 0.96f;
        float x0 = 0.5f - w / 2, x1 = 0.5f + w / 2;
        float y0 = 0.5f - h / 2, y1 = 0.5f + h / 2;
        float border = 0.022f;
        // The screen is inset by 0.022 on every side, so the portrait screen spans x 0.287..0.713
        // and y 0.042..0.958.
        float sx0 = x0 + border, sx1 = x1 - border, sy0 = y0 + border, sy1 = y1 - border;

        Matrix4f pose = matrices.method_23760().method_23761();

        // boîtier plein
        class_4588 body = vertexConsumers.getBuffer(
                class_1921.method_23578(BODY));
        box(body, matrices, x0, y0, Z0, x1, y1, Z1, light, overlay);

        // écran éteint, derrière la texture
        class_4588 off = vertexConsumers.getBuffer(
                class_1921.method_23578(SCREEN_OFF));
        // Offsets of 0.001 and 0.002 in front of Z1 put the blank screen and then the browser
        // image in front of the body's front face, each at its own depth.
        quad(off, matrices, sx0, sy0, sx1, sy1, Z1 + 0.001f, 0, 0, 1, 1, 0, 0, 1, light, overlay);

        // contenu : le navigateur
        if (e != null && e.glTexture() > 0) {
            float z = Z1 + 0.002f;
            // Uses the entry's textureId, which PhoneBrowsers.get registers with a BrowserTexture
            // that returns this same glTexture.
            class_4588 vc = vertexConsumers.getBuffer(
                    class_1921.method_23028(e.textureId));
            // pas de rotation de texture : le navigateur gère l'orientation par sa taille
            // lumière maximale : le navigateur est émissif
            int full = 0xF000F0;
            // v runs from 1 at sy0 to 0 at sy1, the same mapping that quad gives the blank screen.
            textVertex(vc, pose, sx0, sy0, z, 0, 1, full);
            textVertex(vc, pose, sx1, sy0, z, 1, 1, full);
            textVertex(vc, pose, sx1, sy1, z, 1, 0, full);
            textVertex(vc, pose, sx0, sy1, z, 0, 0, full);
            // face arrière
            textVertex(vc, pose, sx0, sy1, z, 0, 0, full);
            textVertex(vc, pose, sx1, sy1, z, 1, 0, full);
            textVertex(vc, pose, sx1, sy0, z, 1, 1, full);
            textVertex(vc, pose, sx0, sy0, z, 0, 1, full);
        }
    }

    private static void textVertex(class_4588 vc, Matrix4f m, float x, float y, float z,
                                   float u, float v, int light) {
        // Sets only position, white colour, uv and light; unlike vertex, it writes no overlay or
        // normal.
        vc.method_22918(m, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v).method_60803(light);
    }

    /** Un sommet avec overlay, lumière et normale. */
    private static void vertex(class_4588 vc, class_4587.class_4665 pose,
                               float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int light, int overlay) {
        vc.method_22918(pose.method_23761(), x, y, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(pose, nx, ny, nz);
    }

    /** Une face, 4 sommets. */
    private static void quad(class_4588 vc, class_4587 m,
                             float x0, float y0, float x1, float y1, float z,
                             float u0, float v0, float u1, float v1,
                             float nx, float ny, float nz, int light, int overlay) {
        // Corners run counterclockwise from (x0,y0) as seen from +z, with v1 on the y0 edge and v0
        // on the y1 edge.
        class_4587.class_4665 p = m.method_23760();
        vertex(vc, p, x0, y0, z, u0, v1, nx, ny, nz, light, overlay);
        vertex(vc, p, x1, y0, z, u1, v1, nx, ny, nz, light, overlay);
        vertex(vc, p, x1, y1, z, u1, v0, nx, ny, nz, light, overlay);
        vertex(vc, p, x0, y1, z, u0, v0, nx, ny, nz, light, overlay);
    }

    /**
     * Front and back map the whole texture. The four edges reuse a 0.1-wide strip of it along
     * their thin side.
     */
    private static void box(class_4588 vc, class_4587 m,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int light, int overlay) {
        // avant
        quad(vc, m, x0, y0, x1, y1, z1, 0, 0, 1, 1, 0, 0, 1, light, overlay);
        // arrière
        quad(vc, m, x0, y0, x1, y1, z0, 0, 0, 1, 1, 0, 0, -1, light, overlay);
        // tranche haute
        class_4587.class_4665 p = m.method_23760();
        // The edges pass their vertices directly, since quad only builds faces parallel to the xy
        // plane.
        vertex(vc, p, x0, y1, z0, 0, 0, 0, 1, 0, light, overlay);
        vertex(vc, p, x0, y1, z1, 0, 0.1f, 0, 1, 0, light, overlay);
        vertex(vc, p, x1, y1, z1, 1, 0.1f, 0, 1, 0, light, overlay);
        vertex(vc, p, x1, y1, z0, 1, 0, 0, 1, 0, light, overlay);
        // tranche basse
        vertex(vc, p, x0, y0, z0, 0, 0, 0, -1, 0, light, overlay);
        vertex(vc, p, x1, y0, z0, 1, 0, 0, -1, 0, light, overlay);
        vertex(vc, p, x1, y0, z1, 1, 0.1f, 0, -1, 0, light, overlay);
        vertex(vc, p, x0, y0, z1, 0, 0.1f, 0, -1, 0, light, overlay);
        // côté gauche
        vertex(vc, p, x0, y0, z0, 0, 0, -1, 0, 0, light, overlay);
        vertex(vc, p, x0, y0, z1, 0.1f, 0, -1, 0, 0, light, overlay);
        vertex(vc, p, x0, y1, z1, 0.1f, 1, -1, 0, 0, light, overlay);
        vertex(vc, p, x0, y1, z0, 0, 1, -1, 0, 0, light, overlay);
        // côté droit
        vertex(vc, p, x1, y0, z0, 0, 0, 1, 0, 0, light, overlay);
        vertex(vc, p, x1, y1, z0, 0, 1, 1, 0, 0, light, overlay);
        vertex(vc, p, x1, y1, z1, 0.1f, 1, 1, 0, 0, light, overlay);
        vertex(vc, p, x1, y0, z1, 0.1f, 0, 1, 0, 0, light, overlay);
    }
}
