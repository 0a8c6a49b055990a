package net.minecraft;

/** Stand-in for Minecraft's client play packet listener (class_2602). */
public interface class_2602 {
}
