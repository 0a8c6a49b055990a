package net.minecraft;

/** Stand-in for Minecraft's registry wrapper (class_7225); its lookup (class_7874) is not read by the mod. */
public interface class_7225 {
    interface class_7874 {
    }
}
