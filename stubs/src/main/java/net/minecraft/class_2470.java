package net.minecraft;

/** Stand-in for Minecraft's block rotation (class_2470). */
public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;

    public class_2350 method_10503(class_2350 dir) {
        if (dir.method_10166() == class_2350.class_2351.field_11052) return dir;
        return switch (this) {
            case field_11467 -> dir;
            case field_11463 -> dir.method_10160().method_10153();
            case field_11464 -> dir.method_10153();
            case field_11465 -> dir.method_10160();
        };
    }
}
