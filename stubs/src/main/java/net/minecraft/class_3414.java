package net.minecraft;

/** Stand-in for Minecraft's sound event (class_3414), named by its constant. */
public final class class_3414 {
    private final String name;

    class_3414(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
