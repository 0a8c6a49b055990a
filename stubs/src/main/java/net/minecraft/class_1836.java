package net.minecraft;

/** Stand-in for Minecraft's tooltip type (class_1836): basic. */
public enum class_1836 {
    field_41070
}
