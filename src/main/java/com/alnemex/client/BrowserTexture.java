/*
 * Wraps a browser texture whose GPU id comes from a supplier and is read again on every call,
 * never stored, so later id changes are picked up.
 */
package com.alnemex.client;

import java.util.function.IntSupplier;

import net.minecraft.class_1044;
import net.minecraft.class_3300;

/** Texture MC dont l'id GPU est fourni par MCEF */
public class BrowserTexture extends class_1044 {
    private final IntSupplier glId;

    public BrowserTexture(IntSupplier glId) {
        this.glId = glId;
    }

    public int method_4624() {
        return glId.getAsInt();
    }

    @Override
    public void method_4527(boolean blur, boolean mipmap) {
        // While the id is 0 or less, nothing happens; otherwise the parent always gets true and
        // false, ignoring the caller's values.
        if (this.method_4624() > 0) {
            super.method_4527(true, false);
        }
    }

    public void method_4625(class_3300 manager) {
    }

    public void method_4528() {
    }

    public void close() {
    }
}
