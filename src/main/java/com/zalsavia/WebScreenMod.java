package com.zalsavia;

import com.zalsavia.block.ScreenBlockEntity;
import com.zalsavia.net.SetUrlPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Initialisation côté serveur/commun : blocs, items, block entities, réseau. */
public class WebScreenMod implements ModInitializer {

    public static final String MOD_ID = "webscreen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        ModRegistry.init();

        // Réception d'une nouvelle URL émise depuis le navigateur intégré.
        PayloadTypeRegistry.playC2S().register(SetUrlPayload.ID, SetUrlPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SetUrlPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // Les payloads arrivent sur le thread réseau : on repasse sur le thread serveur.
            player.field_13995.execute(() -> handleSetUrl(player, payload));
        });

        LOGGER.info("Web Screens charge !");
    }

    private static void handleSetUrl(class_3222 player, SetUrlPayload payload) {
        String url = payload.url();
        if (url == null || url.length() > 4096) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) return;

        class_2338 pos = payload.pos();
        // Anti-triche : portée maximale de 128 blocs pour modifier une URL.
        if (player.method_5707(class_243.method_24953(pos)) > 128 * 128) return;

        class_3218 world = player.method_51469();
        if (!world.method_22340(pos)) return;

        // Le joueur n'envoie que le bloc visé : le serveur recalcule lui-même le
        // groupe connexe et stocke l'URL sur l'écran d'origine du groupe.
        ScreenGroup group = ScreenGroup.find(world, pos);
        if (group == null) return;
        if (world.method_8321(group.origin()) instanceof ScreenBlockEntity screen && !url.equals(screen.getUrl())) {
            screen.setUrl(url);
        }
    }
}
