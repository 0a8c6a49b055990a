package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's player inventory (class_1661): 36 main slots, the first 9 the hotbar, and the off hand. */
public class class_1661 {
    public static final int OFF_HAND_SLOT = 36;

    private final class_1799[] slots = new class_1799[37];
    public int selectedSlot;

    public class_1661() {
        Arrays.fill(slots, class_1799.EMPTY);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    public class_1799 getMainHandStack() {
        return slots[selectedSlot];
    }

    /** Puts the stack in the main hand; what was held moves to the first free main slot. */
    public void giveToHand(class_1799 stack) {
        class_1799 held = slots[selectedSlot];
        slots[selectedSlot] = stack;
        if (held.isEmpty()) return;
        for (int i = 0; i < OFF_HAND_SLOT; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = held;
                return;
            }
        }
    }

    /** The other side's copy of this inventory, as the server sends it. */
    public void copyFrom(class_1661 other) {
        for (int i = 0; i < slots.length; i++) slots[i] = other.slots[i].copyOverNetwork();
        selectedSlot = other.selectedSlot;
    }
}
