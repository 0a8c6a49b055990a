package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's block entity renderer factories (class_5616). */
public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new HashMap<>();

    private class_5616() {}

    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }

    /** A renderer for each registered type, made as the game does when it loads its resources. */
    public static Map<class_2591<?>, class_827<?>> createRenderers() {
        Map<class_2591<?>, class_827<?>> renderers = new HashMap<>();
        FACTORIES.forEach((type, factory) -> renderers.put(type, factory.create(new class_5614.class_5615())));
        return renderers;
    }
}
