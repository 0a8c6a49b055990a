/*
 * A placeable PC with two state properties, FACING and LIT, and a PcBlockEntity that stores its
 * page URL. FACING selects the rotated shape from PcGeometry and follows rotation and mirroring,
 * while LIT is the power flag. In this class LIT changes only through setPower, which AlneMexMod
 * also calls for power payloads. setPower writes the state, clears the entity's URL and plays a
 * sound.
 */
package com.alnemex.block;

import com.alnemex.ClientHooks;
import com.alnemex.PcGeometry;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class PcBlock extends class_2237 {
    public static final MapCodec<PcBlock> CODEC = method_54094(PcBlock::new);
    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2746 LIT = class_2741.field_12548;

    public PcBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043).method_11657(LIT, false));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, LIT);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Only FACING is set on placement, taken from ctx.method_8042() turned by method_10153;
        // LIT keeps the false default from the constructor, so a newly placed PC is off.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The shape ignores LIT; FACING alone picks one of the four precomputed shapes.
        return PcGeometry.shape(state.method_11654(FACING));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // lit is read before any change, so both sides branch on the state as it was before the
        // click.
        boolean lit = state.method_11654(LIT);
        if (player.method_5715()) {
            // Sneak-use toggles the power.
            if (!world.field_9236) {
                setPower(world, pos, state, !lit);
            } else {
                // The client picks its message from the old state: switching off a lit PC shows
                // message.alnemex.off, which matches the server's toggle.
                player.method_7353(class_2561.method_43471(lit ? "message.alnemex.off" : "message.alnemex.on"), true);
            }
            return class_1269.field_5812;
        }
        if (!world.field_9236) {
            // Plain use powers the PC on; the client opens its screen.
            if (!lit) setPower(world, pos, state, true);
        } else {
            // The client opens the screen whatever lit was; if the PC was unlit, the server powers
            // it on in its own branch of the same use.
            ClientHooks.openPc.accept(pos.method_10062());
        }
        return class_1269.field_5812;
    }

    /**
     * There is no check here that the block is a PcBlock or that on differs from the current LIT;
     * the callers do both. A call with an unchanged value would still clear the URL and play the
     * sound.
     */
    public static void setPower(class_1937 world, class_2338 pos, class_2680 state, boolean on) {
        world.method_8652(pos, state.method_11657(LIT, on), 3);
        // Any power change clears the page.
        if (world.method_8321(pos) instanceof PcBlockEntity pc) pc.setUrl("");
        world.method_8396(null, pos, on ? class_3417.field_14703 : class_3417.field_19344,
            class_3419.field_15245, 0.4f, on ? 1.6f : 1.2f);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each PC gets a PcBlockEntity, and that is where setPower and AlneMexMod's URL handler
        // find the page.
        return new PcBlockEntity(pos, state);
    }
}
