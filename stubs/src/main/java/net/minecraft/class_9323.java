package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's component map (class_9323) and its builder (class_9324). */
public final class class_9323 {
    private final Map<class_9331<?>, Object> values;

    private class_9323(Map<class_9331<?>, Object> values) {
        this.values = values;
    }

    public Map<class_9331<?>, Object> values() {
        return values;
    }

    public static final class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            // Stores null as a value; Minecraft's builder removes the type instead.
            values.put(type, value);
            return this;
        }

        public class_9323 build() {
            return new class_9323(values);
        }
    }
}
