package net.minecraft;

/** Stand-in for Minecraft's block hit result (class_3965): the block used and the side hit. */
public class class_3965 {
    private final class_2338 pos;
    private final class_2350 side;

    public class_3965(class_2338 pos, class_2350 side) {
        this.pos = pos;
        this.side = side;
    }

    public class_2338 getBlockPos() {
        return pos;
    }

    public class_2350 getSide() {
        return side;
    }
}
