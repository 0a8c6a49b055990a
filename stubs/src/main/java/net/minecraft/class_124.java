package net.minecraft;

/** Stand-in for Minecraft's text formatting colours (class_124). */
public enum class_124 {
    field_1060("green"), field_1061("red"), field_1065("gold"), field_1068("white"), field_1075("aqua"), field_1080("gray");

    private final String colour;

    class_124(String colour) {
        this.colour = colour;
    }

    /**
     * Gives the colour name, not Minecraft's formatting code.
     */
    @Override
    public String toString() {
        return colour;
    }
}
