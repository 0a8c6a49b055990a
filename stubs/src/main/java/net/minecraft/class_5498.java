package net.minecraft;

/** Stand-in for Minecraft's camera perspective (class_5498): first person, third person back and front. */
public enum class_5498 {
    field_26664, field_26665, field_26666
}
