/*
 * Checks that booting the host starts both mods: the phone page is copied into the game folder and
 * one shared tab lists all five devices in a fixed order, each as a single item, under its French
 * title.
 */
package com.belvivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bothPartsStartAndOneTabListsTheirItems() {
        TestHost.host();
        assertTrue(Files.exists(FabricLoader.getInstance().getGameDir().resolve("alnemex/os/phone.html")));
        class_1761 tab = class_7923.field_44687.get(class_2960.method_60655("belvivia", "main"));
        List<String> items = tab.getEntries().stream().map(class_1799::toString).toList();
        // The order is the tab's display order, so adding or moving an item changes this list.
        assertEquals(List.of("1 webscreen:screen", "1 webscreen:keyboard", "1 webscreen:tablet", "1 alnemex:pc", "1 alnemex:phone"), items);
        assertEquals("Écrans et appareils", tab.getName().getString());
    }
}
