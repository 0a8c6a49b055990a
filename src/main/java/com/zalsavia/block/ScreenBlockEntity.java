/*
 * Keeps one URL string per screen block entity. It is never null and is empty by default. It is
 * saved under the Url key and reaches clients through the same update packet path as the keyboard.
 * WebScreenMod writes it through setUrl on the origin screen of a group.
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

/** Stocke l'URL associée à une Web Screen. */
public class ScreenBlockEntity extends class_2586 {

    private String url = "";

    public ScreenBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistry.SCREEN_BE, pos, state);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Null becomes the empty string, so callers of getUrl never get null.
        this.url = url == null ? "" : url;
        method_5431();
        // Synchronise le bloc avec les clients.
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        nbt.method_10582("Url", url);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        url = nbt.method_10558("Url");
    }

    /** L'URL est envoyée au client pour que le navigateur puisse se charger. */
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // Chunk data reuses the full saved NBT, so a client loading the chunk gets the URL without
        // a separate update.
        return method_38244(registryLookup);
    }
}
