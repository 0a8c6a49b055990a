package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's voxel shape (class_265): a union of boxes in block units. */
public final class class_265 {
    private final List<double[]> boxes;

    class_265(double[]... boxes) {
        this.boxes = List.of(boxes);
    }

    private class_265(List<double[]> boxes) {
        this.boxes = boxes;
    }

    /** Each box as {minX, minY, minZ, maxX, maxY, maxZ}. */
    public List<double[]> getBoxes() {
        return boxes;
    }

    static class_265 union(class_265 a, class_265 b) {
        List<double[]> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new class_265(all);
    }
}
