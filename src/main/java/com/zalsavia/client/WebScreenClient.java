/*
 * Client entry point that registers the screen block renderer and the tablet item renderer. It
 * fills the two ClientHooks callbacks that open the browser control screen and copies each frame's
 * camera matrices into RenderState for GUI raycasts. It also runs upkeep once every 20 client
 * ticks and drops all browsers and caches when the connection closes.
 */
package com.zalsavia.client;

import com.zalsavia.ClientHooks;
import com.zalsavia.ModRegistry;
import com.zalsavia.ScreenGroup;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5616;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class WebScreenClient implements ClientModInitializer {
    /**
     * Counts end-of-tick events; only every 20th one runs the upkeep below.
     */
    private int tickCounter;

    public void onInitializeClient() {
        class_5616.method_32144(ModRegistry.SCREEN_BE,
                ScreenBlockEntityRenderer::new);

        ClientHooks.openScreen = pos -> {
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || client.field_1724 == null) {
                return;
            }
            // géométrie toujours recalculée, sans passer par le cache
            ScreenGroup g = GroupCache.fresh(client.field_1687, pos);
            // A missing screen shows the red screen_missing message to the player and opens
            // nothing.
            if (g == null) {
                client.field_1724.method_7353(
                        class_2561.method_43471("message.webscreen.screen_missing")
                                .method_27692(class_124.field_1061), true);
                return;
            }
            client.method_1507(new BrowserControlScreen(pos));
        };

        BuiltinItemRendererRegistry.INSTANCE.register(ModRegistry.TABLET, new TabletItemRenderer());
        ClientHooks.openTablet = pos -> {
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || client.field_1724 == null) {
                return;
            }
            // un écran non chargé reste ouvrable : resolve fournit alors une
            // géométrie mémorisée
            if (TabletLinks.resolve(client.field_1687, pos) == null) {
                client.field_1724.method_7353(
                        class_2561.method_43471("message.webscreen.screen_missing")
                                .method_27692(class_124.field_1061), true);
                return;
            }
            client.method_1507(new BrowserControlScreen(pos, true));
        };

        WorldRenderEvents.LAST.register(context -> {
            // Matrices are copied so RenderState keeps its own instances between frames.
            RenderState.projection = new Matrix4f(context.projectionMatrix());
            RenderState.view = new Matrix4f(context.positionMatrix());
            RenderState.cameraPos = context.camera().method_19326();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1755 == null && client.field_1687 != null
                    && client.field_1729.method_1613()) {
                // souris capturée sans écran ouvert : le curseur système doit
                // être masqué et désactivé
                long handle = client.method_22683().method_4490();
                // Only acts when the mode differs, so the calls are not repeated every tick;
                // glfwSetCursor with 0 restores the default cursor shape first.
                if (GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED) {
                    GLFW.glfwSetCursor(handle, 0L);
                    GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
                }
            }
            // Pre-increment, so the first upkeep runs on the 20th tick.
            if (++tickCounter % 20 != 0) {
                return;
            }
            // Tablet use times are refreshed before BrowserManager.tick runs in the same pass.
            TabletLinks.tick(client);
            BrowserManager.tick(client);
            if (client.field_1687 != null) {
                GroupCache.cleanup(client.field_1687.method_8510());
            }
        });

        // Cleanup is queued with client.execute instead of running inside the disconnect callback;
        // tablet geometry is forgotten along with the browsers and the group cache.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            BrowserManager.closeAll();
            GroupCache.clear();
            TabletLinks.clear();
        }));
    }
}
