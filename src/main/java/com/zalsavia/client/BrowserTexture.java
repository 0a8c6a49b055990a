package com.zalsavia.client;

import java.util.function.IntSupplier;

import net.minecraft.class_1044;
import net.minecraft.class_3300;

/**
 * Texture indirection for MCEF rendering: one stable identifier that always
 * resolves to the browser's current GL texture.
 */
public class BrowserTexture extends class_1044 {

    private final IntSupplier glId;

    public BrowserTexture(IntSupplier glId) {
        this.glId = glId;
    }

    public int method_4624() {
        // Read on every call, so this always follows the browser's current texture. The value is 0
        // or less until one exists.
        return glId.getAsInt();
    }

    // Always linear without mipmaps, and only once a GL texture exists.
    @Override
    public void method_4527(boolean bilinear, boolean mipmap) {
        // Always linear with no mipmaps. Nothing is done until the GL texture exists.
        if (this.method_4624() > 0) super.method_4527(true, false);
    }

    // Nothing to load or upload; the browser owns the GL texture.
    public void method_4625(class_3300 manager) {}
    public void method_4528() {}

    /**
     * Deliberately empty. The browser owns the GL texture.
     */
    public void close() {}
}
