package net.minecraft;

/** Stand-in for Minecraft's option value (class_7172). */
public final class class_7172<T> {
    private final T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
