package net.minecraft;

/** Stand-in for Minecraft's block state properties (class_2741): horizontal facing and lit. */
public final class class_2741 {
    public static final class_2753 field_12481 = new class_2753("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2746 field_12548 = new class_2746("lit");

    private class_2741() {}
}
