package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** Stand-in for Minecraft's block (class_2248): its states and placement. */
public class class_2248 extends class_4970 {
    /** The empty block; a position with nothing set holds it. */
    public static final class_2248 AIR = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("minecraft", "air"), new class_2248(class_2251.method_9637()));

    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>();
        method_9515(builder);
        stateManager = builder.build(this);
        defaultState = stateManager.method_11664();
    }

    /**
     * Ignores the factory and returns an empty codec, while the game builds a codec that makes
     * blocks from their settings.
     */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return new MapCodec<>();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return new MapCodec<>();
    }

    /** A box given in 16ths of a block. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(new double[] { x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16 });
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public class_2680 method_9605(class_1750 ctx) {
        return method_9564();
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.getId(this);
        return "block." + id.getNamespace() + "." + id.method_12832();
    }
}
