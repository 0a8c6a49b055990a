package net.minecraft;

/** Stand-in for Minecraft's data fix types (class_4284); the host applies no data fixes. */
public enum class_4284 {
}
