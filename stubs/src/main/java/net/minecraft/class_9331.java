package net.minecraft;

import com.mojang.serialization.Codec;

/** Stand-in for Minecraft's data component type (class_9331) and its builder (class_9332). */
public final class class_9331<T> {
    private final class_9139<? super class_9129, T> packetCodec;

    private class_9331(class_9139<? super class_9129, T> packetCodec) {
        this.packetCodec = packetCodec;
    }

    public static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** The value as it reaches the other side: written with the packet codec and read back. */
    public T copyOverNetwork(T value) {
        class_9129 buf = new class_9129();
        packetCodec.encode(buf, value);
        buf.flip();
        return packetCodec.decode(buf);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_49658.getId(this));
    }

    public static final class class_9332<T> {
        private class_9139<? super class_9129, T> packetCodec;

        public class_9332<T> method_57881(Codec<T> codec) {
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        public class_9331<T> method_57880() {
            return new class_9331<>(packetCodec);
        }
    }
}
