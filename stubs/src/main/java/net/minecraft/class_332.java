package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's draw context (class_332): records what is drawn instead of rasterising it. */
public class class_332 {
    public record Drawn(String kind, String text, class_2960 texture, int x, int y, int width, int height) {}

    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> getDrawn() {
        return drawn;
    }

    public void record(String kind, String text, class_2960 texture, int x, int y, int width, int height) {
        drawn.add(new Drawn(kind, text, texture, x, y, width, height));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Reversed corners give a negative width or height, since the game's fill swaps the
        // corners first and this one does not.
        record("fill", String.format("#%08X", color), null, x1, y1, x2 - x1, y2 - y1);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", null, texture, x, y, width, height);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        int w = textRenderer.method_27525(text);
        record("text", text.getString(), null, centerX - w / 2, y, w, 9);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        int w = textRenderer.method_27525(text);
        record("text", text.getString(), null, x, y, w, 9);
        return x + w;
    }
}
