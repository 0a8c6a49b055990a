package net.minecraft;

/** Stand-in for Minecraft's button (class_4185) and its builder (class_7840). */
public class class_4185 extends class_339 {
    private final class_4241 onPress;
    private final class_7919 tooltip;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7919 tooltip) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.tooltip = tooltip;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    @Override
    public void render(class_332 context, class_327 textRenderer) {
        // The tooltip text is always recorded with the label, while the game shows a tooltip only
        // on hover.
        context.record(field_22763 ? "button" : "button (inactive)", message.getString()
                + (tooltip == null ? "" : " - " + tooltip.text().getString()), null, x, y, width, height);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;
        private class_7919 tooltip;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress, tooltip);
        }
    }
}
