/*
 * Defines a thin horizontal keyboard block with a four-way FACING property and a
 * KeyboardBlockEntity that holds the position of a linked screen. At placement FACING is taken
 * from the placement context, and rotation and mirroring remap it. The outline switches between
 * two boxes by axis. Using the block acts only on the client: it reads the linked position from
 * the block entity and hands it to ClientHooks.openScreen, or shows a not-linked message in the
 * action bar.
 */
package com.zalsavia.block;

import com.mojang.serialization.MapCodec;
import com.zalsavia.ClientHooks;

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
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Un Web Keyboard : clavier horizontal connecté à une Web Screen. */
public class KeyboardBlock extends class_2237 {

    public static final MapCodec<KeyboardBlock> CODEC = method_54094(KeyboardBlock::new);

    public static final class_2753 FACING = class_2741.field_12481;

    /** Hitboxes (en 1/16 de bloc) selon l'orientation. */
    private static final class_265 SHAPE_NS = method_9541(1, 0, 4, 15, 2, 12);
    /**
     * SHAPE_NS spans x 1–15 and z 4–12, and SHAPE_EW is the same box turned a quarter. Both are
     * 2/16 tall, so the long side always runs across the facing direction.
     */
    private static final class_265 SHAPE_EW = method_9541(4, 0, 1, 12, 2, 15);

    public KeyboardBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces field_11043 and is kept only until method_9605 sets the facing
        // at placement.
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8042());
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
        class_2350 facing = state.method_11654(FACING);
        // Two facings share each box because the box is symmetric under a half turn. North and
        // south use SHAPE_NS, and the other two use SHAPE_EW.
        return (facing == class_2350.field_11043 || facing == class_2350.field_11035) ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (world.field_9236) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof KeyboardBlockEntity keyboard && keyboard.getLinked() != null) {
                // Only the stored position is passed on. The hook is the no-op lambda from
                // ClientHooks unless something has assigned it.
                ClientHooks.openScreen.accept(keyboard.getLinked());
            } else {
                player.method_7353(class_2561.method_43471("message.webscreen.not_linked"), true);
            }
        }
        // field_5812 is returned on both sides and whether or not a link exists, so the server
        // does nothing but still reports the use.
        return class_1269.field_5812;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new KeyboardBlockEntity(pos, state);
    }
}
