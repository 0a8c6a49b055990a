package com.alnemex;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;

/**
 * Collision/outline shape and screen geometry of the PC block.
 *
 * The boxes below are in 16ths of a block for a PC facing NORTH. Other facings rotate around
 * the block centre.
 */
public final class PcGeometry {
    private PcGeometry() {}

    /** Boxes in 16ths, as {minX, minY, minZ, maxX, maxY, maxZ}. */
    private static final double[][] BOXES = {
        { 5.0,  0.00,  8.0,  11.0, 0.50, 12.0 },
        { 7.5,  0.50, 10.0,   8.5, 4.00, 10.75 },
        { 1.0,  4.00,  9.0,  15.0, 13.00, 10.5 },
        { 2.0,  0.00,  2.0,  14.0, 0.75,  6.0 },
        {11.5,  0.00,  6.5,  13.0, 0.75,  8.5 },
    };

    /** The screen rectangle, in fractions of a block for a NORTH-facing PC. */
    public static final double SCREEN_X1 = 0.09375;
    public static final double SCREEN_X2 = 0.90625;
    public static final double SCREEN_Y1 = 0.28125;
    public static final double SCREEN_Y2 = 0.78125;
    public static final double SCREEN_Z = 0.55425;

    /** Page resolution in pixels (13:8). */
    public static final int PX_WIDTH = 1300;
    public static final int PX_HEIGHT = 800;

    private static final class_265[] SHAPES = new class_265[4];

    static {
        // shape() indexes SHAPES by method_10161, so it is valid only for the facings filled in
        // this loop.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_265 shape = class_259.method_1073();
            for (double[] b : BOXES) {
                // Rotate the XZ corners; for a N-facing model this maps (x, z) to
                // E:(1 - z, x)  S:(1 - x, 1 - z)  W:(z, 1 - x).
                double[] p1 = rotate(b[0] / 16.0, b[2] / 16.0, d);
                double[] p2 = rotate(b[3] / 16.0, b[5] / 16.0, d);
                shape = class_259.method_1084(shape, class_2248.method_9541(
                    Math.min(p1[0], p2[0]) * 16.0, b[1], Math.min(p1[1], p2[1]) * 16.0,
                    Math.max(p1[0], p2[0]) * 16.0, b[4], Math.max(p1[1], p2[1]) * 16.0));
            }
            SHAPES[d.method_10161()] = shape;
        }
    }

    public static class_265 shape(class_2350 facing) {
        return SHAPES[facing.method_10161()];
    }

    /** Maps a coordinate expressed from the NORTH point of view onto a block facing. */
    public static double[] rotate(double x, double z, class_2350 facing) {
        return switch (facing) {
            case field_11034 -> new double[] { 1.0 - z, x };
            case field_11035 -> new double[] { 1.0 - x, 1.0 - z };
            case field_11039 -> new double[] { z, 1.0 - x };
            default -> new double[] { x, z };
        };
    }

    /** Maps a direction expressed from the NORTH point of view onto a block facing. */
    public static double[] rotateVec(double dx, double dz, class_2350 facing) {
        return switch (facing) {
            // Directions skip the 1.0 offset that rotate applies, because only positions depend on
            // the block corner.
            case field_11034 -> new double[] { -dz, dx };
            case field_11035 -> new double[] { -dx, -dz };
            case field_11039 -> new double[] { dz, -dx };
            default -> new double[] { dx, dz };
        };
    }

    /** The screen in world space: bottom-left corner, rightward direction, outward normal and size. */
    public record Surface(class_243 bottomLeft, class_243 right, class_243 normal, double width, double height) {}

    public static Surface surface(class_2338 pos, class_2350 facing) {
        // From in front of the screen X is mirrored. For NORTH, rightward is -X, so the page's
        // left edge sits at SCREEN_X2.
        double[] bl = rotate(SCREEN_X2, SCREEN_Z, facing); // page-left as seen from in front of the screen
        double[] r = rotateVec(-1.0, 0.0, facing);         // world direction that runs left -> right on the page
        class_243 bottomLeft = new class_243(pos.method_10263() + bl[0], pos.method_10264() + SCREEN_Y1,
            pos.method_10260() + bl[1]);
        class_243 right = new class_243(r[0], 0.0, r[1]);
        class_243 normal = new class_243(facing.method_10148(), 0.0, facing.method_10165());
        // For this screen, width is 0.8125 and height is 0.5, so the aspect ratio matches PX_WIDTH
        // by PX_HEIGHT.
        return new Surface(bottomLeft, right, normal, SCREEN_X2 - SCREEN_X1, SCREEN_Y2 - SCREEN_Y1);
    }
}
