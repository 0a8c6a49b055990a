package net.minecraft;

/** Stand-in for Minecraft's framebuffer (class_276): an image of the window's size. */
public class class_276 {
    public final int width, height;

    public class_276(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
