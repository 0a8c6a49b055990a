/*
 * Provides a handheld item that links to a ScreenBlock the same way KeyboardItem does, but it
 * never places a block. Clicking a screen stores its position in the stack's LINKED_SCREEN
 * component on the server. Using the item then passes that stored position to
 * ClientHooks.openTablet on the client. An unlinked stack only shows a hint message, and the
 * tooltip reflects whether a link exists.
 */
package com.zalsavia.item;

import com.zalsavia.ClientHooks;
import com.zalsavia.ModRegistry;
import com.zalsavia.block.ScreenBlock;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

/**
 * Universal Tablet item: links to a screen like a {@link KeyboardItem} but,
 * instead of placing a keyboard block, opens its own GUI for the linked
 * screen when used.
 */
public class TabletItem extends class_1792 {

    public TabletItem(class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        // Only screen blocks are linked; the server writes an immutable copy of the position and
        // reports it to the player when one is present.
        if (world.method_8320(pos).method_26204() instanceof ScreenBlock) {
            if (!world.field_9236) {
                context.method_8041().method_57379(ModRegistry.LINKED_SCREEN, pos.method_10062());
                class_1657 player = context.method_8036();
                if (player != null) {
                    player.method_7353(class_2561.method_43469("message.webscreen.tablet_linked",
                            pos.method_10263(), pos.method_10264(), pos.method_10260()).method_27692(class_124.field_1060), true);
                }
            }
            return class_1269.method_29236(world.field_9236);
        }
        // Any other block returns pass, so the tablet does nothing when used on it.
        return class_1269.field_5811;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The link is read from the stack in the hand that was used, so each tablet opens its own
        // screen.
        class_1799 stack = user.method_5998(hand);
        class_2338 link = stack.method_57824(ModRegistry.LINKED_SCREEN);
        if (link == null) {
            // The hint appears only on the client, and both sides return pass without changing the
            // stack.
            if (world.field_9236) user.method_7353(class_2561.method_43471("message.webscreen.tablet_not_linked"), true);
            return class_1271.method_22430(stack);
        }
        // The GUI opens only on the client; the result is success there and consume on the server.
        if (world.field_9236) ClientHooks.openTablet.accept(link);
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        class_2338 linked = stack.method_57824(ModRegistry.LINKED_SCREEN);
        if (linked != null) {
            tooltip.add(class_2561.method_43469("tooltip.webscreen.linked",
                    linked.method_10263(), linked.method_10264(), linked.method_10260())
                    .method_27692(class_124.field_1060));
            // The usage hint is added only for linked stacks, since an unlinked tablet has nothing
            // to open.
            tooltip.add(class_2561.method_43471("tooltip.webscreen.tablet_use").method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43471("tooltip.webscreen.not_linked").method_27692(class_124.field_1080));
        }
        super.method_7851(stack, context, tooltip, type);
    }
}
