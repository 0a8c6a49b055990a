package net.minecraft;

/** Stand-in for Minecraft's block render type (class_2464): invisible or model. */
public enum class_2464 {
    field_11455, field_11458
}
