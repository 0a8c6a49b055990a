package com.belvivia;

import com.alnemex.AlneMexMod;
import com.zalsavia.ModRegistry;
import com.zalsavia.WebScreenMod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Méta-mod Screen Forever : réunit Web Screens + AlneMex et ajoute l'onglet
 * créatif commun. Initialise les composants individuels puis crée l'onglet
 * contenant les items de chacun.
 */
public class BelviViaMod implements ModInitializer {

    public static final String MOD_ID = "belvivia";

    /** Onglet créatif commun à tous les items. */
    public static class_1761 GROUP;

    @Override
    public void onInitialize() {
        // Initialise les composants individuels.
        new WebScreenMod().onInitialize();
        new AlneMexMod().onInitialize();

        // Crée l'onglet après les deux mods.
        GROUP = class_2378.method_10230(
                class_7923.field_44687,
                class_2960.method_60655(MOD_ID, "main"),
                FabricItemGroup.builder()
                        .method_47320(() -> new class_1799(com.alnemex.ModRegistry.PC_ITEM))
                        .method_47321(class_2561.method_43471("itemGroup." + MOD_ID + ".main"))
                        .method_47317((context, entries) -> {
                            entries.method_45421(ModRegistry.SCREEN_ITEM);
                            entries.method_45421(ModRegistry.KEYBOARD_ITEM);
                            entries.method_45421(ModRegistry.TABLET);
                            entries.method_45421(com.alnemex.ModRegistry.PC_ITEM);
                            entries.method_45421(com.alnemex.ModRegistry.PHONE);
                        })
                        .method_47324());
    }
}
