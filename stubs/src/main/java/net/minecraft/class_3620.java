package net.minecraft;

/** Stand-in for Minecraft's map colours (class_3620), as named constants. */
public final class class_3620 {
    public static final class_3620 field_15978 = new class_3620();
    public static final class_3620 field_16009 = new class_3620();

    private class_3620() {}
}
