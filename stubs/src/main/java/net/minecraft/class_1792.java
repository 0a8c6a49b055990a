package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's item (class_1792), its settings (class_1793) and tooltip context (class_9635). */
public class class_1792 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    public class_1792(class_1793 settings) {
    }

    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /**
     * Always false in this stub, while the game's item also glints for an enchanted stack or one
     * whose glint override component is set.
     */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.getId(this);
        return "item." + id.getNamespace() + "." + id.method_12832();
    }

    /** Item settings; the host stacks nothing, so the maximum count is not kept. */
    public static class class_1793 {
        public class_1793 method_7889(int maxCount) {
            return this;
        }
    }

    public interface class_9635 {
    }
}
