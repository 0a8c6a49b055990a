package net.minecraft;

import com.mojang.serialization.Codec;

/** Stand-in for Minecraft's block position (class_2338): three ints, immutable. */
public class class_2338 {
    /**
     * An empty codec here, while the game's encodes a position as three ints.
     */
    public static final Codec<class_2338> field_25064 = new Codec<>() {};
    /** Packs x, y and z into one long, as the game's packet codec does (26, 12 and 26 bits). */
    public static final class_9139<class_9129, class_2338> field_48404 = class_9139.of(
            (buf, pos) -> buf.writeLong(((long) pos.x & 0x3FFFFFFL) << 38 | ((long) pos.z & 0x3FFFFFFL) << 12 | (pos.y & 0xFFFL)),
            buf -> {
                long l = buf.readLong();
                return new class_2338((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
            });

    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338 method_10093(class_2350 dir) {
        return new class_2338(x + dir.method_10148(), y + dir.method_10164(), z + dir.method_10165());
    }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
