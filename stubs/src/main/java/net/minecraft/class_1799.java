package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's item stack (class_1799): an item, a count and data components. */
public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    public boolean method_31574(class_1792 item) {
        return !isEmpty() && this.item == item;
    }

    /**
     * Gives null for EMPTY here, where the game's stack gives the air item for any empty stack.
     */
    public class_1792 getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public void decrement(int n) {
        count -= n;
    }

    /** The stack as the client receives it: each component goes through its packet codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_1799 copyOverNetwork() {
        if (isEmpty()) return EMPTY;
        class_1799 copy = new class_1799(item, count);
        components.forEach((type, value) -> copy.components.put(type, ((class_9331) type).copyOverNetwork(value)));
        return copy;
    }

    /** The item name, then the item's own lines. */
    public List<class_2561> getTooltip(class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(item.getTranslationKey()));
        item.method_7851(this, null, lines, type);
        return lines;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + class_7923.field_41178.getId(item);
    }
}
