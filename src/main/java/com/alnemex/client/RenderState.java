package com.alnemex.client;

import com.alnemex.PcGeometry;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Snapshot of the frame's rendering camera, captured during world rendering so GUI
 * screens can raycast their 3D surface.
 */
public final class RenderState {

    public static Matrix4f projection;
    public static Matrix4f view;
    public static class_243 cameraPos;

    private RenderState() {}

    /**
     * Raycast the cursor (NDC coordinates) against a surface ;
     * @return the pixel in the texture ({@code pxW} x {@code pxH}), or null.
     */
    public static int[] raycast(PcGeometry.Surface surface, int pxW, int pxH, double ndcX, double ndcY) {
        // These stay null until the first world frame has been captured.
        if (projection == null || view == null || cameraPos == null) return null;
        // The inverse maps NDC back into camera-relative space. cameraPos is added afterwards to
        // get world coordinates.
        Matrix4f inv = new Matrix4f(projection).mul(view).invert();
        // z=-1 and z=1 are the near and far planes in NDC.
        Vector3f nearH = inv.transformProject(new Vector3f((float) ndcX, (float) ndcY, -1f));
        Vector3f farH = inv.transformProject(new Vector3f((float) ndcX, (float) ndcY, 1f));
        class_243 origin = cameraPos.method_1031(nearH.x, nearH.y, nearH.z);
        class_243 dir = new class_243(farH.x - nearH.x, farH.y - nearH.y, farH.z - nearH.z).method_1029();

        double denom = dir.method_1026(surface.normal());
        // A ray nearly parallel to the surface plane never hits it.
        if (Math.abs(denom) < 1e-6) return null;
        double t = surface.bottomLeft().method_1020(origin).method_1026(surface.normal()) / denom;
        // A hit behind the ray origin is rejected.
        if (t < 0) return null;
        class_243 hit = origin.method_1019(dir.method_1021(t));

        class_243 rel = hit.method_1020(surface.bottomLeft());
        double u = rel.method_1026(surface.right()) / surface.width();
        // Height is measured along world Y as the rise above the bottom edge.
        double v = rel.field_1351 / surface.height();
        if (u < 0 || u > 1 || v < 0 || v > 1) return null;
        // v is flipped because texture rows run top-down. For example, u=0.25 and v=0.75 on
        // 1024x512 give (256, 128).
        return new int[]{(int) (u * pxW), (int) ((1 - v) * pxH)};
    }
}
