/*
 * Registers the PC block, its block entity type, its item, two string data components and the
 * phone item, each under an alnemex id. All of them are static fields, set when the class is first
 * initialised. Fields initialise in declaration order, so PC must stay above PC_BE and PC_ITEM,
 * which pass it in; if it were moved below them it would still be null there.
 */
package com.alnemex;

import com.alnemex.block.PcBlock;
import com.alnemex.block.PcBlockEntity;
import com.alnemex.item.PhoneItem;
import com.mojang.serialization.Codec;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

public final class ModRegistry {
    /**
     * The final lambda maps LIT states to 6 and unlit ones to 0, so every PcBlock.setPower call
     * also flips that value.
     */
    public static final PcBlock PC = class_2378.method_10230(class_7923.field_41175, AlneMexMod.id("pc"),
        new PcBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15978)
            .method_9632(1.5f)
            .method_9626(class_2498.field_11533)
            .method_22488()
            .method_9631(state -> state.method_11654(PcBlock.LIT) ? 6 : 0)));

    public static final class_2591<PcBlockEntity> PC_BE = class_2378.method_10230(
        class_7923.field_41181, AlneMexMod.id("pc"),
        class_2591.class_2592.method_20528(PcBlockEntity::new, PC).method_11034(null));

    public static final class_1792 PC_ITEM = class_2378.method_10230(class_7923.field_41178, AlneMexMod.id("pc"),
        new class_1747(PC, new class_1792.class_1793()));

    /** Data component holding a phone's id. */
    public static final class_9331<String> PHONE_ID = class_2378.method_10230(
        class_7923.field_49658, AlneMexMod.id("phone_id"),
        class_9331.<String>method_57873().method_57881(Codec.STRING).method_57882(class_9135.field_48554).method_57880());

    /**
     * This is registered the same way as PHONE_ID, under its own id in the alnemex namespace.
     */
    public static final class_9331<String> PHONE_NUMBER = class_2378.method_10230(
        class_7923.field_49658, AlneMexMod.id("phone_number"),
        class_9331.<String>method_57873().method_57881(Codec.STRING).method_57882(class_9135.field_48554).method_57880());

    /**
     * Declared last, so PHONE_ID and PHONE_NUMBER already exist when PhoneItem is constructed.
     */
    public static final class_1792 PHONE = class_2378.method_10230(class_7923.field_41178, AlneMexMod.id("phone"),
        new PhoneItem(new class_1792.class_1793().method_7889(1)));

    /**
     * The cast cannot fail, since PC_ITEM is constructed as a class_1747 above and is only typed
     * as class_1792.
     */
    public static void init() {
        // Records PC_ITEM as the item form of the PC block.
        ((class_1747) PC_ITEM).method_7713(class_1792.field_8003, PC_ITEM);
    }

    private ModRegistry() {}
}
