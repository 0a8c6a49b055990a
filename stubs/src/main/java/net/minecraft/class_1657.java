package net.minecraft;

import host.Console;

import java.util.UUID;

/** Stand-in for Minecraft's player (class_1657): hands, inventory and messages. */
public abstract class class_1657 extends class_1297 {
    private final class_1661 inventory = new class_1661();

    protected class_1657(UUID uuid, String name) {
        super(uuid, name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : inventory.method_5438(class_1661.OFF_HAND_SLOT);
    }

    /** Shows a chat line, or the action bar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        Console.print((overlay ? "action bar" : "chat") + recipient() + ": " + message.getString());
    }

    protected String recipient() {
        return "";
    }

    /** Each stack's inventory tick, as the player's tick runs it. */
    public void tickInventory() {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.isEmpty()) stack.getItem().method_7888(stack, getWorld(), this, slot, slot == inventory.selectedSlot);
        }
    }
}
