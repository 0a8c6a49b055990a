package net.minecraft;

import host.Console;

/** Stand-in for Minecraft's in-game HUD (class_329): the overlay text above the hotbar. */
public class class_329 {
    public void method_1758(class_2561 message, boolean tinted) {
        Console.print("overlay: " + message.getString());
    }
}
