package net.minecraft;

/** Stand-in for Minecraft's block sound groups (class_2498), as named constants. */
public final class class_2498 {
    public static final class_2498 field_11533 = new class_2498();
    public static final class_2498 field_11544 = new class_2498();

    private class_2498() {}
}
