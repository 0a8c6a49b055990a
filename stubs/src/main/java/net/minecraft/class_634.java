package net.minecraft;

/** Stand-in for Minecraft's client play network handler (class_634). */
public class class_634 {
}
