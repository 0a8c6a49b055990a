package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's block item (class_1747): places its block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public void method_7713(Map<class_2248, class_1792> map, class_1792 item) {
        map.put(block, item);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 ctx = new class_1750(context);
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        if (!world.method_8320(pos).isAir()) return class_1269.field_5814;
        class_2680 state = block.method_9605(ctx);
        if (state == null) return class_1269.field_5814;
        world.method_8652(pos, state, 11);
        class_1799 stack = ctx.method_8041();
        class_2586 be = world.method_8321(pos);
        if (be != null) be.readComponents(stack);
        method_7710(pos, world, ctx.method_8036(), stack, state);
        // The stack is spent even in creative mode here, while Minecraft leaves a creative
        // player's stack unchanged.
        stack.decrement(1);
        return class_1269.method_29236(world.field_9236);
    }

    protected boolean method_7710(class_2338 pos, class_1937 world, class_1657 player, class_1799 stack, class_2680 state) {
        return false;
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }
}
