/*
 * Holds one optional absolute position of a screen block for a keyboard, where null means
 * unlinked. The position survives world saves as a flag plus three ints. It is carried into and
 * out of item components through LINKED_SCREEN when the block is broken and placed again. Clients
 * receive it in an update packet built from the same saved data, which is what KeyboardBlock reads
 * on use.
 */
package com.zalsavia.block;

import com.zalsavia.ModRegistry;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;
import net.minecraft.class_9323;

/**
 * Porte le "lien" clavier↔écran par une coordonnée absolue du bloc Web Screen.
 */
public class KeyboardBlockEntity extends class_2586 {

    private class_2338 linked;

    public KeyboardBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistry.KEYBOARD_BE, pos, state);
    }

    // ----- Lien vers l'écran -----

    public class_2338 getLinked() {
        return linked;
    }

    public void setLinked(class_2338 pos) {
        // Copie immuable de la position.
        this.linked = pos == null ? null : pos.method_10062();
        method_5431();
        // Flag 3 on the update call pushes the changed block entity to clients. The call is
        // skipped while field_11863 is null, that is, before the entity is in a world.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    // ----- Sauvegarde monde -----

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        if (linked != null) {
            nbt.method_10556("HasLink", true);
            nbt.method_10569("LinkX", linked.method_10263());
            nbt.method_10569("LinkY", linked.method_10264());
            nbt.method_10569("LinkZ", linked.method_10260());
        }
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        // The HasLink flag tells no link apart from a link at 0,0,0. Without it, a save with no
        // link would load as that position.
        if (nbt.method_10577("HasLink")) {
            linked = new class_2338(nbt.method_10550("LinkX"), nbt.method_10550("LinkY"), nbt.method_10550("LinkZ"));
        } else {
            linked = null;
        }
    }

    // ----- Sauvegarde item (quand posé puis cassé, le bloc redonne l'item) -----

    @Override
    protected void method_57568(class_2586.class_9473 components) {
        super.method_57568(components);
        class_2338 linkedPos = components.method_58694(ModRegistry.LINKED_SCREEN);
        // A missing component leaves any current link as it is rather than clearing it.
        if (linkedPos != null) linked = linkedPos;
    }

    @Override
    protected void method_57567(class_9323.class_9324 componentMapBuilder) {
        super.method_57567(componentMapBuilder);
        if (linked != null) componentMapBuilder.method_57840(ModRegistry.LINKED_SCREEN, linked);
    }

    // ----- Synchronisation client -----

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        return method_38244(registryLookup);
    }
}
