/*
 * Records draws instead of rasterising them, keeping only each vertex's position, moved by the
 * offset, and its texture coordinates.
 */
package host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draw calls of one frame, recorded instead of rasterised: each buffer's layer and its vertices. */
public final class Frame implements class_4597 {
    /** Positions are moved by the offset, so world draws are in world coordinates. */
    public record Buffer(class_1921 layer, List<float[]> vertices) {}

    private final class_243 offset;
    private final List<Buffer> buffers = new ArrayList<>();

    public Frame(class_243 offset) {
        this.offset = offset;
    }

    public List<Buffer> buffers() {
        return buffers;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        Buffer buffer = new Buffer(layer, new ArrayList<>());
        buffers.add(buffer);
        return new class_4588() {
            private float[] last;

            @Override
            public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
                Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
                last = new float[] { (float) (p.x + offset.field_1352), (float) (p.y + offset.field_1351), (float) (p.z + offset.field_1350), 0, 0 };
                buffer.vertices().add(last);
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                last[3] = u;
                last[4] = v;
                return this;
            }

            // Colour, overlay, light and normal are dropped here, where Minecraft's vertex
            // consumers store them.
            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public class_4588 method_22922(int overlay) {
                return this;
            }

            @Override
            public class_4588 method_60803(int light) {
                return this;
            }

            @Override
            public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }
        };
    }
}
