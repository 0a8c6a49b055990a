package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

/** Stand-in for Minecraft's window (class_1041): a real GLFW window on GLFW's null platform, no display needed. */
public final class class_1041 {
    private final long handle;
    private final int width, height;
    private final int scale;

    public class_1041(int width, int height) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwDefaultWindowHints();
        // No OpenGL context is created here, unlike Minecraft's window.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) throw new IllegalStateException("GLFW could not create the window");
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        this.width = w[0];
        this.height = h[0];
        // The automatic GUI scale: the largest that keeps at least 320 x 240 GUI pixels.
        int s = 1;
        while (this.width / (s + 1) >= 320 && this.height / (s + 1) >= 240) s++;
        // The scale is fixed at the automatic value here, while Minecraft sets it from the GUI
        // scale option.
        this.scale = s;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public double method_4495() {
        return scale;
    }

    public int getScaledWidth() {
        return (width + scale - 1) / scale;
    }

    public int getScaledHeight() {
        return (height + scale - 1) / scale;
    }
}
