package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's state manager (class_2689) and its builder (class_2690). */
public class class_2689<O, S> {
    private final S defaultState;

    private class_2689(S defaultState) {
        this.defaultState = defaultState;
    }

    public S method_11664() {
        return defaultState;
    }

    public static class class_2690<O, S> {
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        /** Each property starts at its first value. */
        @SuppressWarnings("unchecked")
        class_2689<O, S> build(class_2248 block) {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            // Only the default state is built here, while the game builds one state for every
            // combination of property values.
            for (class_2769<?> p : properties) values.put(p, p.getValues().get(0));
            return new class_2689<>((S) new class_2680(block, values));
        }
    }
}
