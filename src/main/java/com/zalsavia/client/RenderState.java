package com.zalsavia.client;

import com.zalsavia.ScreenGroup;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Matrices de rendu du dernier frame du monde, pour convertir un rayon écran
 * (clic de souris en GUI) en coordonnées de texture sur les écrans 3D.
 */
public final class RenderState {
    /**
     * Set by the world render callback each frame. Until the first frame these are null and
     * raycast returns null.
     */
    public static Matrix4f projection;
    public static Matrix4f view;
    public static class_243 cameraPos;

    private RenderState() {
    }

    /**
     * Convertit une position écran GUI en pixel du groupe, ou null si le
     * rayon ne touche pas ce groupe.
     */
    public static int[] raycast(ScreenGroup g, int pxW, int pxH,
                                double ndcX, double ndcY) {
        if (projection == null || view == null || cameraPos == null) {
            return null;
        }
        // Depth -1 and 1 unproject to points on the near and far planes relative to the camera,
        // hence the cameraPos offset.
        Matrix4f inv = new Matrix4f(projection).mul(view).invert();
        Vector3f near = inv.transformProject(new Vector3f((float) ndcX, (float) ndcY, -1f));
        Vector3f far = inv.transformProject(new Vector3f((float) ndcX, (float) ndcY, 1f));
        class_243 origin = cameraPos.method_1031(near.x, near.y, near.z);
        class_243 dir = new class_243(far.x - near.x, far.y - near.y, far.z - near.z).method_1029();

        class_243 n = g.normalVec();
        double denom = dir.method_1026(n);
        // A ray parallel to the screen plane never hits it.
        if (Math.abs(denom) < 1e-6) {
            return null;
        }
        class_243 bl = g.bottomLeft();
        double t = bl.method_1020(origin).method_1026(n) / denom;
        // Hits behind the camera are rejected.
        if (t < 0) {
            return null;
        }
        class_243 hit = origin.method_1019(dir.method_1021(t));
        class_243 rel = hit.method_1020(bl);
        double u = rel.method_1026(g.rightVec()) / g.width();
        // v uses only the Y offset, so the group is taken as vertical. Rows are flipped: v=0.25
        // with pxH=600 gives row 450.
        double v = rel.field_1351 / g.height();
        if (u < 0 || u > 1 || v < 0 || v > 1) {
            return null;
        }
        return new int[]{(int) (u * pxW), (int) ((1 - v) * pxH)};
    }
}
