package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Stand-in for Minecraft's block with a block entity (class_2237). */
public abstract class class_2237 extends class_2248 {
    protected class_2237(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected abstract MapCodec<? extends class_2237> method_53969();

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    public abstract class_2586 method_10123(class_2338 pos, class_2680 state);
}
