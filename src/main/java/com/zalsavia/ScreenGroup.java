package com.zalsavia;

import com.zalsavia.block.ScreenBlock;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;

/**
 * Détecte un ensemble RECTANGULAIRE d'écrans muraux adjacents (même orientation,
 * dans le même plan mural). On colle les écrans pour les agrandir.
 */
public record ScreenGroup(class_2338 origin, class_2350 facing, int width, int height, boolean complete) {

    /** Taille maximale d'un bloc collé (en dalles, sur chaque axe). */
    public static final int MAX_SIDE = 32;

    public static final double OFFSET = 0.01;

    /** Axe horizontal perpendiculaire au regard. */
    public class_2350 right() {
        return facing.method_10160();
    }

    /** Vecteur unitaire horizontal de l'axe « droite ». */
    public class_243 rightVec() {
        class_2350 r = right();
        return new class_243(r.method_10148(), 0, r.method_10165());
    }

    /** Vecteur unitaire horizontal de la normale du plan mural (= orientation de l'écran). */
    public class_243 normalVec() {
        return new class_243(facing.method_10148(), 0, facing.method_10165());
    }

    /**
     * Coin inférieur gauche du rectangle, placé juste devant la face de l'écran
     * d'origine.
     */
    public class_243 bottomLeft() {
        class_2350 r = right();
        double x = origin.method_10263() + 0.5 + facing.method_10148() * 0.51 - r.method_10148() * 0.5;
        double y = origin.method_10264();
        double z = origin.method_10260() + 0.5 + facing.method_10165() * 0.51 - r.method_10165() * 0.5;
        return new class_243(x, y, z);
    }

    private static int axisU(class_2338 pos, class_2350 right) {
        return pos.method_10263() * right.method_10148() + pos.method_10260() * right.method_10165();
    }

    /**
     * Balaye la composante connexe d'écrans de même orientation qui contient
     * {@code start}. Le groupe est complet si le parcours n'a pas atteint le
     * plafond de dalles, si la forme est exactement rectangulaire et si ses
     * côtés sont ≤ MAX_SIDE.
     *
     * @return le groupe, ou null si {@code start} n'est pas un écran
     */
    public static ScreenGroup find(class_1922 world, class_2338 start) {
        class_2680 startState = world.method_8320(start);
        if (!(startState.method_26204() instanceof ScreenBlock)) return null;

        class_2350 facing = startState.method_11654(ScreenBlock.FACING);
        class_2350 right = facing.method_10160();

        class_2350[] dirs = {
                right, right.method_10153(), class_2350.field_11036, class_2350.field_11033
        };

        // Plafond du nombre de dalles parcourues.
        final int maxBlocks = 1024;
        Set<class_2338> seen = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        class_2338 startPos = start.method_10062();
        seen.add(startPos);
        queue.add(startPos);
        boolean capped = false;

        int minU = Integer.MAX_VALUE, maxU = Integer.MIN_VALUE;
        int minV = Integer.MAX_VALUE, maxV = Integer.MIN_VALUE;

        while (!queue.isEmpty()) {
            class_2338 pos = queue.poll();
            int posU = axisU(pos, right);
            int posV = pos.method_10264();
            minU = Math.min(minU, posU); maxU = Math.max(maxU, posU);
            minV = Math.min(minV, posV); maxV = Math.max(maxV, posV);
            for (class_2350 dir : dirs) {
                class_2338 next = pos.method_10093(dir);
                if (seen.contains(next)) continue;
                class_2680 nextState = world.method_8320(next);
                if (nextState.method_26204() instanceof ScreenBlock && nextState.method_11654(ScreenBlock.FACING) == facing) {
                    if (seen.size() >= maxBlocks) { capped = true; continue; }
                    seen.add(next);
                    queue.add(next);
                }
            }
        }

        int w = maxU - minU + 1;
        int h = maxV - minV + 1;

        // Origine : dalle la plus à gauche et la plus basse, dans le plan de
        // l'écran de départ.
        class_2338 origin;
        if (right.method_10166() == class_2350.class_2351.field_11048) {
            origin = new class_2338(minU * right.method_10148(), minV, start.method_10260());
        } else {
            origin = new class_2338(start.method_10263(), minV, minU * right.method_10165());
        }

        boolean complete = !capped
                && seen.size() == w * h
                && w <= MAX_SIDE && h <= MAX_SIDE;

        return new ScreenGroup(origin, facing, w, h, complete);
    }
}
