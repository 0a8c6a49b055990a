package net.minecraft;

/** Stand-in for Minecraft's clickable widget (the common part of buttons and text fields). */
public abstract class class_339 {
    protected final int x, y, width, height;
    protected class_2561 message;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** A left click inside an active, visible widget. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        // The game's widget also plays the click sound here, and this stub plays none.
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean charTyped(char chr) {
        return false;
    }

    public abstract void render(class_332 context, class_327 textRenderer);
}
