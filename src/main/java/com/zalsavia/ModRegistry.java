/*
 * Registers the mod's blocks, block entity types, one position data component and its items as
 * static fields, each through class_2378.method_10230 into the class_7923 registry for its kind.
 * Static initializers run top to bottom when the class first loads, so the blocks exist before the
 * block entity types and items that take them as arguments. WebScreenMod.onInitialize calls
 * init(), which triggers that loading and then links the two block items to their blocks. TABLET
 * has no block and is left out of that linking step.
 */
package com.zalsavia;

import com.zalsavia.block.KeyboardBlock;
import com.zalsavia.block.KeyboardBlockEntity;
import com.zalsavia.block.ScreenBlock;
import com.zalsavia.block.ScreenBlockEntity;
import com.zalsavia.item.KeyboardItem;
import com.zalsavia.item.TabletItem;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/** Enregistre tous les blocs, items, block entities et component types du mod. */
public final class ModRegistry {

    // ----- Blocs -----

    public static final ScreenBlock SCREEN = class_2378.method_10230(
            class_7923.field_41175,
            WebScreenMod.id("screen"),
            new ScreenBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16009)
                    .method_9632(1.5F)
                    .method_9626(class_2498.field_11533)
                    .method_9631(state -> 3)));

    /**
     * Same registry and id scheme as SCREEN. Ids only have to be unique within one registry, so
     * "keyboard" is reused below for the block entity type and for the item, as "screen" is.
     */
    public static final KeyboardBlock KEYBOARD = class_2378.method_10230(
            class_7923.field_41175,
            WebScreenMod.id("keyboard"),
            new KeyboardBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_15978)
                    .method_9632(0.5F)
                    .method_9626(class_2498.field_11544)
                    .method_22488()));

    // ----- Block entities -----

    public static final class_2591<ScreenBlockEntity> SCREEN_BE = class_2378.method_10230(
            class_7923.field_41181,
            WebScreenMod.id("screen"),
            class_2591.class_2592.method_20528(ScreenBlockEntity::new, SCREEN).method_11034(null));

    /**
     * A block entity type is built for one block only, so a KeyboardBlockEntity is created for
     * KEYBOARD and no other block. The builder's last argument is left null.
     */
    public static final class_2591<KeyboardBlockEntity> KEYBOARD_BE = class_2378.method_10230(
            class_7923.field_41181,
            WebScreenMod.id("keyboard"),
            class_2591.class_2592.method_20528(KeyboardBlockEntity::new, KEYBOARD).method_11034(null));

    // ----- Composant de données -----

    public static final class_9331<class_2338> LINKED_SCREEN = class_2378.method_10230(
            class_7923.field_49658,
            WebScreenMod.id("linked_screen"),
            class_9331.<class_2338>method_57873()
                    .method_57881(class_2338.field_25064)
                    .method_57882(class_2338.field_48404)
                    .method_57880());

    // ----- Items -----

    public static final class_1792 SCREEN_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            WebScreenMod.id("screen"),
            new class_1747(SCREEN, new class_1792.class_1793()));

    /**
     * method_7889(1) limits the stack size to 1, as for TABLET. init casts this item to
     * class_1747, so KeyboardItem has to be of that type or init throws ClassCastException.
     */
    public static final class_1792 KEYBOARD_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            WebScreenMod.id("keyboard"),
            new KeyboardItem(KEYBOARD, new class_1792.class_1793().method_7889(1)));

    public static final class_1792 TABLET = class_2378.method_10230(
            class_7923.field_41178,
            WebScreenMod.id("tablet"),
            new TabletItem(new class_1792.class_1793().method_7889(1)));

    /** Appelé depuis le ModInitializer pour forcer le chargement de la classe. */
    public static void init() {
        // Associe chaque bloc à son item.
        ((class_1747) SCREEN_ITEM).method_7713(class_1792.field_8003, SCREEN_ITEM);
        ((class_1747) KEYBOARD_ITEM).method_7713(class_1792.field_8003, KEYBOARD_ITEM);
    }

    /**
     * The private constructor leaves only the static fields and init() in use.
     */
    private ModRegistry() {}
}
