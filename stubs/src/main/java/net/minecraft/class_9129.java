package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's packet buffer (class_9129): bytes written on one side, read on the other. */
public class class_9129 {
    private ByteBuffer buf = ByteBuffer.allocate(256);

    private void ensure(int n) {
        if (buf.remaining() >= n) return;
        ByteBuffer bigger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n));
        buf.flip();
        bigger.put(buf);
        buf = bigger;
    }

    /** Switches from writing to reading what was written. */
    public void flip() {
        buf.flip();
    }

    public void writeLong(long value) {
        ensure(8);
        buf.putLong(value);
    }

    public long readLong() {
        return buf.getLong();
    }

    public void writeBoolean(Boolean value) {
        ensure(1);
        buf.put((byte) (value ? 1 : 0));
    }

    public Boolean readBoolean() {
        return buf.get() != 0;
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        ensure(4 + bytes.length);
        // The length is written as a fixed four-byte int with no limit, unlike the game's buffer,
        // which writes a variable-length int and rejects over-long strings.
        buf.putInt(bytes.length);
        buf.put(bytes);
    }

    public String readString() {
        byte[] bytes = new byte[buf.getInt()];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
