package net.minecraft;

/** Stand-in for Minecraft's screenshot recorder (class_318). Frames are recorded, not rasterised, so it is black. */
public final class class_318 {
    private class_318() {}

    public static class_1011 method_1663(class_276 framebuffer) {
        class_1011 image = new class_1011(framebuffer.width, framebuffer.height, false);
        for (int y = 0; y < framebuffer.height; y++) for (int x = 0; x < framebuffer.width; x++) image.method_4305(x, y, 0xFF000000);
        return image;
    }
}
