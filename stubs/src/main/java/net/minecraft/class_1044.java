package net.minecraft;

import java.io.IOException;

/** Stand-in for Minecraft's texture (class_1044): a GL id and its filter. */
public abstract class class_1044 implements AutoCloseable {
    protected int glId = -1;
    protected boolean bilinear;

    public int method_4624() {
        return glId;
    }

    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
    }

    public abstract void method_4625(class_3300 manager) throws IOException;

    public void method_4528() {
        glId = -1;
    }

    @Override
    public void close() {
    }
}
