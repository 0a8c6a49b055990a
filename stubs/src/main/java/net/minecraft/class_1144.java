package net.minecraft;

import host.Console;

/** Stand-in for Minecraft's sound manager (class_1144): prints each sound played. */
public class class_1144 {
    public void method_4873(class_1109 sound) {
        Console.print("sound " + sound.sound + " (pitch " + sound.pitch + ")");
    }
}
