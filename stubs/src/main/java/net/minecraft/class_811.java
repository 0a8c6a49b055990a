package net.minecraft;

/** Stand-in for Minecraft's item display mode (class_811): the item in either hand. */
public enum class_811 {
    FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND
}
