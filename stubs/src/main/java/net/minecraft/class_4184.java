package net.minecraft;

/** Stand-in for Minecraft's camera (class_4184): where the frame is seen from. */
public class class_4184 {
    private final class_243 pos;

    public class_4184(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_19326() {
        return pos;
    }
}
