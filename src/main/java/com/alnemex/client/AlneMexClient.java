package com.alnemex.client;

import com.alnemex.ClientHooks;
import com.alnemex.ModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_5616;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class AlneMexClient implements ClientModInitializer {
    private int tickCounter;

    @Override
    public void onInitializeClient() {
        // Runs before any screen exists; base() would otherwise install on first use.
        OsFiles.install(); // extrait l'OS embarqué et résout son URL
        class_5616.method_32144(ModRegistry.PC_BE, PcRenderer::new);

        ClientHooks.openPc = pos -> {
            class_310 mc = class_310.method_1551();
            // Opens only when mc.field_1687 is set; otherwise the request is dropped.
            if (mc.field_1687 != null) mc.method_1507(new PcScreen(pos));
        };

        ClientHooks.openPhone = id -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != null) mc.method_1507(new PhoneScreen(id));
        };

        PhoneAlarms.loadAll(); // reprend les alarmes enregistrées
        PhoneNet.init();

        // Rendu du téléphone en tant qu'item
        BuiltinItemRendererRegistry.INSTANCE.register(ModRegistry.PHONE, new PhoneItemRenderer());

        // Capture des matrices 3D et de la position de la caméra
        WorldRenderEvents.LAST.register(ctx -> {
            // The copies keep later changes to the context's matrices out of RenderState.
            RenderState.projection = new Matrix4f(ctx.projectionMatrix());
            RenderState.view = new Matrix4f(ctx.positionMatrix());
            RenderState.cameraPos = ctx.camera().method_19326();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // En jeu sans écran ouvert, si Minecraft considère la souris capturée mais que GLFW
            // ne l'a plus désactivée, on remet le curseur par défaut et on la recapture.
            if (client.field_1755 == null && client.field_1687 != null && client.field_1729.method_1613()) {
                // This runs every tick, so a lost capture is restored within one tick.
                long handle = client.method_22683().method_4490();
                if (GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED) {
                    GLFW.glfwSetCursor(handle, 0L);
                    GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
                }
            }
            // These run every tick. The heavier browser and alarm work below runs every 20th tick,
            // once a second at 20 ticks per second.
            PhoneAlarms.soundTick(client);
            PhoneBrowsers.pollCommands(client);
            PhoneNet.tick(client);
            if (++tickCounter % 20 == 0) {
                PcBrowsers.tick(client);
                PhoneBrowsers.tick(client);
                PhoneAlarms.tick(client);
            }
        });

        // execute defers the cleanup to the client thread, next to the tick work that uses the
        // same browsers.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            PcBrowsers.closeAll();
            PhoneBrowsers.closeAll();
            PhoneNet.reset();
        }));
    }
}
