package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's text field (class_342): typing, backspace and the cursor keys while focused. */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private int cursor;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
    }

    public void method_1870(boolean shiftKeyDown) {
        // The shift flag is ignored, because this field keeps no selection.
        cursor = 0;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Only focus is checked here, and Delete, selection and clipboard keys are not handled,
        // unlike the game's text field.
        if (!method_25370()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char chr) {
        if (!method_25370() || chr < ' ' || text.length() >= maxLength) return false;
        text = text.substring(0, cursor) + chr + text.substring(cursor);
        cursor++;
        return true;
    }

    @Override
    public void render(class_332 context, class_327 textRenderer) {
        context.record(method_25370() ? "text field (focused)" : "text field", text, null, x, y, width, height);
    }
}
