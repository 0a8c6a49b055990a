package net.minecraft;

/** Stand-in for Minecraft's signed chat message (class_7471): its content. */
public final class class_7471 {
    private final class_2561 content;

    public class_7471(class_2561 content) {
        this.content = content;
    }

    public class_2561 method_46291() {
        return content;
    }
}
