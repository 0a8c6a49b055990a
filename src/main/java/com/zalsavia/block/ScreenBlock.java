/*
 * Declares a block that has one state property, FACING, and a ScreenBlockEntity at each placed
 * position. FACING defaults to class_2350.field_11043. Placement replaces it with the reverse of
 * the placing context's direction. Rotation and mirroring carry it through, so the shown face
 * turns with the structure the block belongs to.
 */
package com.zalsavia.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

/** Une Web Screen : dalle murale dont la face FACING affiche la page du groupe. */
public class ScreenBlock extends class_2237 {

    /**
     * Built from the settings-taking constructor; method_53969 returns this same instance, so
     * decoding recreates the block through ScreenBlock::new.
     */
    public static final MapCodec<ScreenBlock> CODEC = method_54094(ScreenBlock::new);

    public static final class_2753 FACING = class_2741.field_12481;

    public ScreenBlock(class_4970.class_2251 settings) {
        super(settings);
        // Sets FACING on the default state. method_9605 starts from this default and then
        // overrides FACING.
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING is the only property added here, so the states of this block differ only in their
        // facing.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // La page est tournée vers le joueur qui pose l'écran.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotation keeps the state and replaces only FACING with the direction that the rotation
        // maps it to.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror derives a value from the current FACING, which is passed to the state's
        // method_26186, so the result depends on which way the screen faces.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // The same class_2464 constant is returned for every state, whatever FACING is.
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed position gets a fresh ScreenBlockEntity built from that position and the
        // state it was created with.
        return new ScreenBlockEntity(pos, state);
    }
}
