/*
 * Wires up the mod at load: it runs the registrations in ModRegistry, registers two
 * client-to-server payloads with receivers, then starts PhoneServer. Both receivers pass their
 * work to execute on the player's field_13995. Before changing anything they check the 64 * 64
 * range, the method_22340 test on pos and that the block there is a PcBlock. Power requests end in
 * PcBlock.setPower and URL requests end in PcBlockEntity.setUrl.
 */
package com.alnemex;

import com.alnemex.block.PcBlock;
import com.alnemex.block.PcBlockEntity;
import com.alnemex.net.PcPowerPayload;
import com.alnemex.net.SetPcUrlPayload;
import com.alnemex.phone.PhoneServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlneMexMod implements ModInitializer {
    public static final String MOD_ID = "alnemex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** URL prefix for pages of the built-in OS instead of a real address. */
    public static final String OS_PREFIX = MOD_ID + "-os:";

    /**
     * Joins MOD_ID and path into one identifier, so id("pc") gives namespace alnemex and path pc;
     * every entry in ModRegistry is named this way.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Calling a static method of ModRegistry forces its class initialisation, so all of its
        // static registrations run here, before any payload is registered.
        ModRegistry.init();

        PayloadTypeRegistry.playC2S().register(SetPcUrlPayload.ID, SetPcUrlPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SetPcUrlPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> handleSetUrl(player, payload));
        });

        PayloadTypeRegistry.playC2S().register(PcPowerPayload.ID, PcPowerPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(PcPowerPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> {
                class_2338 pos = payload.pos();
                if (player.method_5707(class_243.method_24953(pos)) > 64.0 * 64.0) return;
                class_3218 world = player.method_51469();
                if (!world.method_22340(pos)) return;
                class_2680 state = world.method_8320(pos);
                if (!(state.method_26204() instanceof PcBlock)) return;
                // Only a real change reaches setPower, because setPower also clears the page and
                // plays a sound; a repeated on request for an already lit PC does neither.
                if (state.method_11654(PcBlock.LIT) != payload.on()) {
                    PcBlock.setPower(world, pos, state, payload.on());
                }
            });
        });

        PhoneServer.init();
        LOGGER.info("Mine PC charge !");
    }

    /** Validates and applies a URL change sent by a client. */
    private static void handleSetUrl(class_3222 player, SetPcUrlPayload payload) {
        String url = payload.url();
        if (url == null || url.length() > 4096) return;
        // Drop anything that is not an address or an OS page.
        if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith(OS_PREFIX)) {
            return;
        }
        class_2338 pos = payload.pos();
        if (player.method_5707(class_243.method_24953(pos)) > 64.0 * 64.0) return;
        class_3218 world = player.method_51469();
        if (!world.method_22340(pos)) return;
        class_2680 state = world.method_8320(pos);
        // A URL is accepted only while the PC is LIT, so a PC that is off keeps the empty page
        // that setPower left.
        if (!(state.method_26204() instanceof PcBlock) || !state.method_11654(PcBlock.LIT)) return;
        // Skipping an equal URL stops setUrl from marking the entity dirty and sending another
        // update for nothing.
        if (world.method_8321(pos) instanceof PcBlockEntity pc && !url.equals(pc.getUrl())) {
            pc.setUrl(url);
        }
    }
}
