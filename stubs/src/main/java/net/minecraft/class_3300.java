package net.minecraft;

/** Stand-in for Minecraft's resource manager (class_3300); the mod's textures load nothing from it. */
public interface class_3300 {
}
