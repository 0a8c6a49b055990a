package net.minecraft;

/** Stand-in for Minecraft's block entity renderer factory (class_5614) and its context (class_5615). */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    final class class_5615 {
    }
}
