package net.minecraft;

/** Stand-in for Minecraft's placement context (class_1750): where a block item puts its block. */
public class class_1750 extends class_1838 {
    public class_1750(class_1838 context) {
        super(context.method_8036(), context.hand, context.hit);
    }

    /** The clicked position if it is empty, else the position next to the side hit. */
    @Override
    public class_2338 method_8037() {
        class_2338 clicked = hit.getBlockPos();
        return method_8045().method_8320(clicked).isAir() ? clicked : clicked.method_10093(hit.getSide());
    }

    public class_2350 method_8042() {
        return method_8036().method_5735();
    }
}
