package net.minecraft;

/** Stand-in for Minecraft's text renderer (class_327): 6 GUI pixels a character. */
public class class_327 {
    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }
}
