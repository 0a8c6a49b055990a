package net.minecraft;

/** Stand-in for Minecraft's shape context (class_3726); the mod's shapes do not depend on it. */
public interface class_3726 {
}
