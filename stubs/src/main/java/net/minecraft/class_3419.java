package net.minecraft;

/** Stand-in for Minecraft's sound category (class_3419): blocks. */
public enum class_3419 {
    field_15245
}
