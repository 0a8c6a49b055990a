package net.minecraft;

/** Stand-in for Minecraft's shape helpers (class_259): empty and union. */
public final class class_259 {
    private class_259() {}

    public static class_265 method_1073() {
        return new class_265();
    }

    public static class_265 method_1084(class_265 a, class_265 b) {
        return class_265.union(a, b);
    }
}
