package net.minecraft;

/** Stand-in for Minecraft's block entity (class_2586): data kept at a block position. */
public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2591<?> getType() {
        return type;
    }

    /** Chunks are not saved by the host, so there is nothing to flag. */
    public void method_5431() {
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    void setCachedState(class_2680 state) {
        cachedState = state;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    void setWorld(class_1937 world) {
        field_11863 = world;
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
    }

    public final class_2487 method_38244(class_7225.class_7874 registryLookup) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registryLookup);
        return nbt;
    }

    public final void read(class_2487 nbt, class_7225.class_7874 registryLookup) {
        method_11014(nbt, registryLookup);
    }

    public class_2596<class_2602> method_38235() {
        return null;
    }

    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        return new class_2487();
    }

    protected void method_57568(class_9473 components) {
    }

    protected void method_57567(class_9323.class_9324 componentMapBuilder) {
    }

    /** Takes a placed stack's components, as a block item does. */
    public final void readComponents(class_1799 stack) {
        // Components the block entity does not read are dropped here, while Minecraft keeps them
        // on the block entity.
        method_57568(new class_9473() {
            @Override
            public <T> T method_58694(class_9331<T> type) {
                return stack.method_57824(type);
            }
        });
    }

    /** The components that this block entity gives its dropped item. */
    public final class_9323 createComponentMap() {
        // Starts empty, unlike Minecraft, whose builder first takes the kept components before
        // method_57567.
        class_9323.class_9324 builder = new class_9323.class_9324();
        method_57567(builder);
        return builder.build();
    }

    public interface class_9473 {
        <T> T method_58694(class_9331<T> type);
    }
}
