package net.minecraft;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Minecraft's direction (class_2350). */
public enum class_2350 {
    field_11033("down", 0, -1, 0, -1),
    field_11036("up", 0, 1, 0, -1),
    field_11043("north", 0, 0, -1, 2),
    field_11035("south", 0, 0, 1, 0),
    field_11039("west", -1, 0, 0, 1),
    field_11034("east", 1, 0, 0, 3);

    private final String name;
    private final int x, y, z, horizontal;

    class_2350(String name, int x, int y, int z, int horizontal) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.horizontal = horizontal;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** Counter-clockwise seen from above: north, west, south, east. */
    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039;
            case field_11039 -> field_11035;
            case field_11035 -> field_11034;
            case field_11034 -> field_11043;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int method_10148() { return x; }
    public int method_10164() { return y; }
    public int method_10165() { return z; }
    public int method_10161() { return horizontal; }

    /** The horizontal direction of an index: south 0, west 1, north 2, east 3. */
    public static class_2350 fromHorizontal(int index) {
        // For a negative index, & 3 wraps -1 to 3 (east), while the game takes the absolute
        // remainder, giving 1 (west).
        return switch (index & 3) {
            case 0 -> field_11035;
            case 1 -> field_11039;
            case 2 -> field_11043;
            default -> field_11034;
        };
    }

    public class_2351 method_10166() {
        return x != 0 ? class_2351.field_11048 : y != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    public String method_15434() {
        return name;
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }

    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override
        public Iterator<class_2350> iterator() {
            return List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }
}
