package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's registry entry (class_6880): a value and its key. */
public final class class_6880<T> {
    private final T value;
    private final Optional<class_5321<T>> key;

    public class_6880(T value, Optional<class_5321<T>> key) {
        this.value = value;
        this.key = key;
    }

    public T comp_349() {
        return value;
    }

    public Optional<class_5321<T>> method_40230() {
        return key;
    }
}
