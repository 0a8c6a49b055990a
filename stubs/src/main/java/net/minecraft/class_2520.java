package net.minecraft;

/** Stand-in for Minecraft's NBT element (class_2520): a compound or a list. */
public interface class_2520 {
}
