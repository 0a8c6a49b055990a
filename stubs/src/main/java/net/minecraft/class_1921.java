package net.minecraft;

/** Stand-in for Minecraft's render layer (class_1921): a kind of layer and its texture. */
public record class_1921(String name, class_2960 texture) {
    public static class_1921 method_23028(class_2960 texture) {
        return new class_1921("text", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_cutout", texture);
    }
}
