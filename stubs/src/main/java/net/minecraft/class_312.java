package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's mouse (class_312): captured while no screen is open. */
public class class_312 {
    private final class_1041 window;
    private boolean locked;

    public class_312(class_1041 window) {
        this.window = window;
    }

    public boolean method_1613() {
        return locked;
    }

    public void lockCursor() {
        // There is no check for a focused window or an already locked cursor, unlike the game's
        // mouse.
        locked = true;
        GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
    }

    public void unlockCursor() {
        locked = false;
        GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        GLFW.glfwSetCursorPos(window.method_4490(), window.method_4480() / 2.0, window.method_4507() / 2.0);
    }
}
