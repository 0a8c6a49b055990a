/*
 * Checks that the resource files the game draws the mod's blocks and items from are present and
 * agree with the registered blocks. json() loads a file by namespaced id from the classpath, and
 * assertModel() follows a model up its parent chain, checking each texture it names. The test
 * builds each block state for every facing, finds the blockstate variant with the same properties
 * and checks its y turn and model, then checks one model per item in the main tab.
 */
package com.belvivia;

import static org.junit.jupiter.api.Assertions.*;

import com.alnemex.block.PcBlock;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** What the game draws the blocks and items from: blockstates, models and textures under assets/. */
class ModelsTest {
    /**
     * Reads an id such as "alnemex:pc" as namespace and path, so "models/" gives
     * assets/alnemex/models/pc.json; an id without a colon fails on the split.
     */
    private static JsonObject json(String id, String folder) {
        String[] ns = id.split(":");
        InputStream in = ModelsTest.class.getClassLoader().getResourceAsStream("assets/" + ns[0] + "/" + folder + ns[1] + ".json");
        assertNotNull(in, folder + id);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The model and its parents are the game's own or the mod's, and so is each texture they name. */
    private static void assertModel(String id) {
        // The game's own models are not checked, which also ends the parent walk.
        if (id.startsWith("minecraft:")) return;
        JsonObject model = json(id, "models/");
        // Every texture value must name a "namespace:path" png under that namespace's textures
        // folder.
        if (model.has("textures")) for (Map.Entry<String, JsonElement> t : model.getAsJsonObject("textures").entrySet()) {
            String[] tex = t.getValue().getAsString().split(":");
            assertNotNull(ModelsTest.class.getClassLoader().getResource("assets/" + tex[0] + "/textures/" + tex[1] + ".png"), id + " " + t);
        }
        if (model.has("parent")) assertModel(model.get("parent").getAsString());
    }

    @Test
    void eachStateHasAVariantTurnedToItsFacingAndEachItemAModel() {
        // Boots the host so the block, item and tab registries are filled.
        TestHost.host();
        for (String block : List.of("alnemex:pc", "webscreen:screen", "webscreen:keyboard")) {
            class_2248 b = class_7923.field_41175.get(class_2960.parse(block));
            JsonObject variants = json(block, "blockstates/").getAsJsonObject("variants");
            for (class_2350 facing : class_2350.class_2353.field_11062) {
                class_2680 state = b.method_9564().method_11657(class_2741.field_12481, facing);
                // PC blocks are checked both unlit and with LIT set, since the blockstate file
                // needs a variant for each.
                for (class_2680 s : b instanceof PcBlock ? List.of(state, state.method_11657(PcBlock.LIT, true)) : List.of(state)) {
                    // Takes the property list between the brackets of the state's text, for
                    // example "facing=north,lit=false".
                    String props = s.toString().substring(s.toString().indexOf('[') + 1, s.toString().length() - 1);
                    // Properties are compared as sets, so a variant key listing them in another
                    // order still matches.
                    JsonObject variant = variants.entrySet().stream()
                            .filter(v -> Set.of(v.getKey().split(",")).equals(Set.of(props.split(","))))
                            .map(v -> v.getValue().getAsJsonObject()).findFirst().orElseThrow(() -> new AssertionError(s.toString()));
                    // Models are drawn facing north; y turns them clockwise seen from above.
                    assertEquals(90 * ((facing.method_10161() + 2) % 4), variant.has("y") ? variant.get("y").getAsInt() : 0, s.toString());
                    assertModel(variant.get("model").getAsString());
                }
            }
        }
        for (class_1799 stack : class_7923.field_44687.get(class_2960.method_60655("belvivia", "main")).getEntries()) {
            String item = class_7923.field_41178.getId(stack.getItem()).toString();
            // An item's model is looked up at namespace:item/path, for example alnemex:item/phone.
            assertModel(item.replace(":", ":item/"));
        }
    }
}
