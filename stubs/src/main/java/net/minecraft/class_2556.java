package net.minecraft;

/** Stand-in for Minecraft's message type (class_2556); its parameters (class_7602) are not read by the mod. */
public final class class_2556 {
    private class_2556() {}

    public static final class class_7602 {
    }
}
