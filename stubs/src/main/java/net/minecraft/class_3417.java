package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's sound events (class_3417), one constant each, named by their field. */
public final class class_3417 {
    /**
     * Each event holds only its field name, not the identifier that the game's sound events carry.
     */
    public static final class_3414 field_14703 = new class_3414("field_14703");
    public static final class_3414 field_19344 = new class_3414("field_19344");
    public static final class_3414 field_14622 = new class_3414("field_14622");
    public static final class_3414 field_14725 = new class_3414("field_14725");
    public static final class_3414 field_15015 = new class_3414("field_15015");
    public static final class_6880<class_3414> field_14793 = new class_6880<>(new class_3414("field_14793"), Optional.empty());

    private class_3417() {}
}
