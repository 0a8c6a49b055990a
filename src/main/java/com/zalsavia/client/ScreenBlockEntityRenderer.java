/*
 * Draws a complete screen group's browser page as a single full-bright quad. Every block of the
 * group gets this call, but only the origin block emits geometry, so the page is drawn once. The
 * corner positions are made relative to that block, matching the block-local pose.
 */
package com.zalsavia.client;

import com.zalsavia.ScreenGroup;
import com.zalsavia.block.ScreenBlockEntity;

import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;

public class ScreenBlockEntityRenderer implements class_827<ScreenBlockEntity> {
    public ScreenBlockEntityRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(ScreenBlockEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light, int overlay) {
        class_1937 world = entity.method_10997();
        if (world == null) {
            return;
        }
        class_2338 pos = entity.method_11016();
        ScreenGroup g = GroupCache.get(world, pos);
        // Seul le bloc d'origine d'un groupe complet dessine l'écran entier.
        if (g == null || !g.complete() || !g.origin().equals(pos)) {
            return;
        }
        // No entry or a non-positive texture id means nothing is drawn this frame.
        BrowserManager.Entry e = BrowserManager.get(g, entity.getUrl());
        if (e == null || e.glTexture() <= 0) {
            return;
        }
        // Example: origin at (10, 64, 5) with bottomLeft (10, 64, 5.5) gives a local corner (0, 0,
        // 0.5); right spans width blocks along rightVec and up is purely vertical.
        class_243 bl = g.bottomLeft().method_1020(class_243.method_24954(pos));
        class_243 right = g.rightVec().method_1021(g.width());
        class_243 up = new class_243(0, g.height(), 0);
        class_243 br = bl.method_1019(right);
        class_243 tr = br.method_1019(up);
        class_243 tl = bl.method_1019(up);

        class_4588 vc = vertexConsumers.getBuffer(class_1921.method_23028(e.textureId));
        Matrix4f m = matrices.method_23760().method_23761();
        int full = 0xF000F0;
        // v is 1 along the bottom edge and 0 along the top, so the page's first pixel row appears
        // at the top.
        vertex(vc, m, bl, 0, 1, full);
        vertex(vc, m, br, 1, 1, full);
        vertex(vc, m, tr, 1, 0, full);
        vertex(vc, m, tl, 0, 0, full);
    }

    private static void vertex(class_4588 vc, Matrix4f m, class_243 p, float u, float v, int light) {
        vc.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_60803(light);
    }

    @Override
    public boolean method_3563(ScreenBlockEntity blockEntity) {
        return true;
    }

    public int method_33893() {
        return 96;
    }
}
