/*
 * Acts as a placeable keyboard item that can also remember a screen position. Clicking a
 * ScreenBlock stores that block's position in the stack's LINKED_SCREEN component on the server
 * instead of placing anything. A later placement copies the stored position into the new
 * KeyboardBlockEntity. The same component drives the tooltip text and the enchantment glint, so a
 * stack's link state is visible in the inventory.
 */
package com.zalsavia.item;

import com.zalsavia.ModRegistry;
import com.zalsavia.block.KeyboardBlockEntity;
import com.zalsavia.block.ScreenBlock;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;

/**
 * Universal Keyboard item. Using it on a screen links the keyboard
 * to that screen; a keyboard block placed from a linked item is bound
 * to the same screen.
 */
public class KeyboardItem extends class_1747 {

    public KeyboardItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    /**
     * Clicks on a ScreenBlock are handled here before any placement happens; every other target
     * falls through to normal block placement via super.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (world.method_8320(pos).method_26204() instanceof ScreenBlock) {
            if (!world.field_9236) {
                // The component is written only on the server, and the immutable copy stores a
                // fixed position rather than the context's own position object.
                context.method_8041().method_57379(ModRegistry.LINKED_SCREEN, pos.method_10062());
                class_1657 player = context.method_8036();
                // The context may carry no player, in which case the action-bar confirmation is
                // skipped but the link is still stored.
                if (player != null) {
                    player.method_7353(class_2561.method_43469("message.webscreen.linked",
                            pos.method_10263(), pos.method_10264(), pos.method_10260()).method_27692(class_124.field_1060), true);
                }
            }
            // Returns success on the client and consume on the server, so a screen click never
            // also places a keyboard.
            return class_1269.method_29236(world.field_9236);
        }
        return super.method_7884(context);
    }

    /**
     * Runs after placement; it binds the stored link only on the server, only when the stack has a
     * link and only when the placed block's entity is a KeyboardBlockEntity, and returns super's
     * result unchanged.
     */
    @Override
    protected boolean method_7710(class_2338 pos, class_1937 world, class_1657 player, class_1799 stack, class_2680 state) {
        boolean result = super.method_7710(pos, world, player, stack, state);
        class_2338 link = stack.method_57824(ModRegistry.LINKED_SCREEN);
        if (!world.field_9236 && link != null && world.method_8321(pos) instanceof KeyboardBlockEntity keyboard) {
            keyboard.setLinked(link);
        }
        return result;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Linked stacks show the coordinates in green, unlinked ones a gray hint, both ahead of
        // any lines super adds.
        class_2338 linked = stack.method_57824(ModRegistry.LINKED_SCREEN);
        if (linked != null) {
            tooltip.add(class_2561.method_43469("tooltip.webscreen.linked",
                    linked.method_10263(), linked.method_10264(), linked.method_10260())
                    .method_27692(class_124.field_1060));
        } else {
            tooltip.add(class_2561.method_43471("tooltip.webscreen.not_linked").method_27692(class_124.field_1080));
        }
        super.method_7851(stack, context, tooltip, type);
    }

    /**
     * A stored link alone is enough to make the stack glint, whatever super decides.
     */
    @Override
    public boolean method_7886(class_1799 stack) {
        return stack.method_57826(ModRegistry.LINKED_SCREEN) || super.method_7886(stack);
    }
}
