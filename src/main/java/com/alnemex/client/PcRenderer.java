/*
 * Draws a powered PC's browser page each frame as a fullbright textured quad on its monitor face.
 * The render method skips states that are not a lit PC, then gets or creates the browser through
 * PcBrowsers.get, which also refreshes its last-used time so the browser stays open. It then
 * builds four corners from the monitor surface geometry and emits them through the vertex helper.
 */
package com.alnemex.client;

import com.alnemex.PcGeometry;
import com.alnemex.block.PcBlock;
import com.alnemex.block.PcBlockEntity;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/** Draws the PC's browser page onto the monitor face of a powered-on PC. */
public class PcRenderer implements class_827<PcBlockEntity> {
    public PcRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(PcBlockEntity be, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        class_2680 state = be.method_11010();
        if (!(state.method_26204() instanceof PcBlock) || !state.method_11654(PcBlock.LIT)) return;

        // A null entry means the browser bridge is not ready or creation failed, and a texture id
        // of zero or less means nothing has been painted yet; both skip drawing.
        PcBrowsers.Entry e = PcBrowsers.get(be.method_11016(), be.getUrl());
        if (e == null || e.glTexture() <= 0) return;

        // A textured quad over the monitor face, in block-local coordinates.
        PcGeometry.Surface s = PcGeometry.surface(be.method_11016(), state.method_11654(PcBlock.FACING));
        // Subtracting the block position turns the world-space corner into block-local
        // coordinates.
        class_243 origin = s.bottomLeft().method_1020(class_243.method_24954(be.method_11016()));
        class_243 right = s.right().method_1021(s.width());
        class_243 up = new class_243(0, s.height(), 0);
        class_243 v1 = origin.method_1019(right);
        class_243 v2 = v1.method_1019(up);
        class_243 v3 = origin.method_1019(up);

        class_1921 type = class_1921.method_23028(e.textureId);
        class_4588 vc = vertexConsumers.getBuffer(type);
        Matrix4f pose = matrices.method_23760().method_23761();
        int full = 0xF000F0; // fullbright

        // Corners run bottom-left, bottom-right, top-right, top-left, and v is 1 at the bottom so
        // the page's top row lands at the top.
        vertex(vc, pose, origin, 0, 1, full);
        vertex(vc, pose, v1, 1, 1, full);
        vertex(vc, pose, v2, 1, 0, full);
        vertex(vc, pose, v3, 0, 0, full);
    }

    private static void vertex(class_4588 vc, Matrix4f pose, class_243 p, float u, float v, int light) {
        vc.method_22918(pose, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
          .method_1336(255, 255, 255, 255)
          .method_22913(u, v)
          .method_60803(light);
    }

    public int method_33893() { return 64; }
}
