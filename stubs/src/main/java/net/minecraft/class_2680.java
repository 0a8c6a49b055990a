/*
 * Unlike the game's block state, method_11657 builds a new state on every call and equals compares
 * block and values, whereas the game hands out shared prebuilt states that are compared by
 * identity.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/** Stand-in for Minecraft's block state (class_2680): a block and one value per property. */
public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new class_2680(block, copy);
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    /** Light given off, from the block settings' luminance. */
    public int getLuminance() {
        return block.settings.luminance.applyAsInt(this);
    }

    public boolean isAir() {
        // Only class_2248.AIR counts as air here, while in the game cave air and void air count as
        // well.
        return block == class_2248.AIR;
    }

    public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.getBlockPos(), player, hit);
    }

    public class_265 getOutlineShape(class_1922 world, class_2338 pos) {
        // A null shape context is passed, where the game passes an empty one.
        return block.method_9530(this, world, pos, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringJoiner props = new StringJoiner(",", "[", "]").setEmptyValue("");
        values.forEach((p, v) -> props.add(p + "=" + (v instanceof class_2350 d ? d.method_15434() : v)));
        return class_7923.field_41175.getId(block) + props.toString();
    }
}
