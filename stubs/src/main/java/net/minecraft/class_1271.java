package net.minecraft;

/** Stand-in for Minecraft's typed action result (class_1271); the host reads no result of an item's use. */
public final class class_1271<T> {
    private class_1271() {}

    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>();
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>();
    }
}
