/*
 * Plays a player's actions against an integrated server and a client in one process, with no
 * network or render loop between them. Movement and use go to the client player, then the server
 * player. A frame is recorded, not drawn, from block entity renderers, the last world render event
 * and the builtin renderers of items in hand.
 */
package host;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1044;
import net.minecraft.class_1269;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5616;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_9331;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game itself, as Fabric starts it: runs the mods' main then client entrypoints, makes an
 * integrated server with one overworld and a client connected to it, each with the local player, and
 * plays what a player does. Each public method is one command of the launcher.
 */
public final class Host {
    public static final String PLAYER = "Player";
    private static final int FULL_LIGHT = 0xF000F0;
    private static Host instance;

    public final Path gameDir;
    public final MinecraftServer server;
    public final class_310 client;
    public final class_3222 player;
    private final Map<class_2591<?>, class_827<?>> renderers;
    private final Map<class_1792, Boolean> builtinModels = new HashMap<>();
    private final Map<MCEFBrowser, Integer> scriptsShown = new HashMap<>();
    private int mouseX, mouseY;
    private Frame world = new Frame(new class_243(0, 0, 0));
    private class_332 screenDraw;

    /** The one host of this run; registries take each entry once, so the game starts once. */
    public static synchronized Host get() {
        if (instance == null) instance = new Host();
        return instance;
    }

    private Host() {
        FabricLoader loader = FabricLoader.getInstance();
        gameDir = loader.getGameDir();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        client = new class_310();
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        renderers = class_5616.createRenderers();

        server = new MinecraftServer(gameDir);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER).getBytes(StandardCharsets.UTF_8));
        player = new class_3222(server, uuid, PLAYER);
        // Both sides start at a fixed spot rather than at the world's spawn point.
        player.setPosition(0.5, 64, 0.5);
        server.method_3760().method_14571().add(player);
        client.field_1687 = new class_638(client);
        client.field_1724 = new class_746(client, uuid, PLAYER);
        client.field_1724.setPosition(0.5, 64, 0.5);
        player.client = client;
        client.serverPlayer = player;
        server.method_30002().setClientWorld(client.field_1687);
        client.field_1729.lockCursor();
        player.sendUpdates();
    }

    private List<class_1657> sides() {
        return client.field_1724 == null ? List.of(player) : List.of(client.field_1724, player);
    }

    public void help() {
        Console.print("commands: help, give <item id> [player], sneak on|off, face <direction>, tp x y z, use [x y z], "
                + "break x y z, tick [n], screen, click x y [button], move x y, scroll x y n, key <name>, type <text>, "
                + "chat <text>, inv, page <url>, join <name>, leave <name>, quit");
    }

    public void give(String itemId, String playerName) {
        class_1792 item = class_7923.field_41178.get(class_2960.parse(itemId));
        class_3222 target = playerName == null ? player : server.method_3760().byName(playerName);
        if (item == null || target == null) {
            Console.print(item == null ? "unknown item " + itemId : "unknown player " + playerName);
            return;
        }
        target.method_31548().giveToHand(new class_1799(item));
        target.sendUpdates();
        Console.print("gave " + itemId + " to " + target.method_5477().getString());
    }

    public void sneak(boolean on) {
        sides().forEach(p -> p.setSneaking(on));
    }

    public void face(class_2350 direction) {
        float yaw = direction.method_10161() < 0 ? player.method_36454() : direction.method_10161() * 90f;
        float pitch = direction == class_2350.field_11036 ? -90f : direction == class_2350.field_11033 ? 90f : 0f;
        sides().forEach(p -> p.setLook(yaw, pitch));
    }

    public void tp(double x, double y, double z) {
        sides().forEach(p -> p.setPosition(x, y, z));
    }

    /** A right click on a block: its use on the client then the server, then the held item's use on it if the block passed. */
    public void use(class_2338 pos) {
        // The side comes from the eye position alone, not from a ray cast along the look direction
        // as the game's hit result does.
        class_2350 side = sideFacing(pos, player.getEyePos());
        for (class_1657 p : sides()) {
            class_1937 w = p.getWorld();
            class_3965 hit = new class_3965(pos, side);
            boolean holding = !p.method_5998(class_1268.field_5808).isEmpty() || !p.method_5998(class_1268.field_5810).isEmpty();
            class_1269 result = p.method_5715() && holding ? class_1269.field_5811 : w.method_8320(pos).onUse(w, p, hit);
            class_1799 stack = p.method_5998(class_1268.field_5808);
            // Only the main hand's stack is tried after the block passes, where the game goes on
            // to the off hand as well.
            if (!result.isAccepted() && !stack.isEmpty()) stack.getItem().method_7884(new class_1838(p, class_1268.field_5808, hit));
        }
    }

    /** A right click in the air: the held item's use, on the client then the server. */
    public void use() {
        for (class_1657 p : sides()) {
            class_1799 stack = p.method_5998(class_1268.field_5808);
            // Only the main hand is used, where the game tries the off hand when the main hand's
            // use passes.
            if (!stack.isEmpty()) stack.getItem().method_7836(p.getWorld(), p, class_1268.field_5808);
        }
    }

    /** The side of the block whose face looks most toward the eye. */
    private static class_2350 sideFacing(class_2338 pos, class_243 eye) {
        class_243 d = eye.method_1020(class_243.method_24953(pos));
        double ax = Math.abs(d.field_1352), ay = Math.abs(d.field_1351), az = Math.abs(d.field_1350);
        if (ay >= ax && ay >= az) return d.field_1351 > 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (ax >= az) return d.field_1352 > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return d.field_1350 > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** Breaks the block on the server; its loot table's items go to the player's inventory. */
    public void breakBlock(class_2338 pos) {
        class_1937 w = server.method_30002();
        class_2680 state = w.method_8320(pos);
        if (state.isAir()) return;
        List<class_1799> drops = drops(state.method_26204(), w.method_8321(pos));
        w.method_8652(pos, class_2248.AIR.method_9564(), 3);
        for (class_1799 stack : drops) {
            class_1661 inv = player.method_31548();
            // Each drop takes the first empty slot below the off-hand slot, with no merging into
            // like stacks, and is lost when no slot is free, where the game spawns drops as item
            // entities in the world.
            for (int slot = 0; slot < class_1661.OFF_HAND_SLOT; slot++) {
                if (inv.method_5438(slot).isEmpty()) {
                    inv.setStack(slot, stack);
                    break;
                }
            }
        }
        player.sendUpdates();
        Console.print("broke " + state + (drops.isEmpty() ? "" : ", got " + drops));
    }

    /** The items of data/<ns>/loot_table/blocks/<path>.json: item entries, with copy_components from the block entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<class_1799> drops(class_2248 block, class_2586 be) {
        class_2960 id = class_7923.field_41175.getId(block);
        List<class_1799> drops = new ArrayList<>();
        JsonObject table = resourceJson("data/" + id.getNamespace() + "/loot_table/blocks/" + id.method_12832() + ".json");
        if (table == null) return drops;
        // Only item entries are read; conditions, counts and every function but copy_components
        // are skipped, though the game's loot tables apply them.
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (!"minecraft:item".equals(entry.get("type").getAsString())) continue;
                class_1799 stack = new class_1799(class_7923.field_41178.get(class_2960.parse(entry.get("name").getAsString())));
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject fn = f.getAsJsonObject();
                    if (!"minecraft:copy_components".equals(fn.get("function").getAsString()) || be == null) continue;
                    Map<class_9331<?>, Object> components = be.createComponentMap().values();
                    for (JsonElement included : fn.getAsJsonArray("include")) {
                        class_9331 type = class_7923.field_49658.get(class_2960.parse(included.getAsString()));
                        if (components.containsKey(type)) stack.method_57379(type, components.get(type));
                    }
                }
                drops.add(stack);
            }
        }
        return drops;
    }

    /** One tick of the server, then of the client, then one frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // One frame follows each tick here, while the game draws frames at its own rate
            // between ticks.
            server.tick();
            client.tick();
            frame();
        }
    }

    /** One frame: the world (block entity renderers in range, then the render event), the items in hand, the screen. */
    public void frame() {
        class_746 p = client.field_1724;
        screenDraw = null;
        if (p != null && client.field_1687 != null) {
            class_243 eye = p.getEyePos();
            float aspect = client.method_22683().method_4480() / (float) client.method_22683().method_4507();
            // The field of view is fixed at 70 degrees, where the game takes it from the options.
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), aspect, 0.05f, 1000f);
            Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(p.getPitch()))
                    .rotateY((float) Math.toRadians(p.method_36454() + 180f));
            world = new Frame(eye);
            // Only block entities are drawn, so terrain and other entities never reach the frame.
            for (class_2586 be : List.copyOf(client.field_1687.getBlockEntities())) render(be, eye);
            class_4184 camera = new class_4184(eye);
            WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContext() {
                public Matrix4f projectionMatrix() { return projection; }
                public Matrix4f positionMatrix() { return view; }
                public class_4184 camera() { return camera; }
            });
            Frame hands = new Frame(new class_243(0, 0, 0));
            for (class_1268 hand : class_1268.values()) {
                class_1799 stack = p.method_5998(hand);
                BuiltinItemRendererRegistry.DynamicItemRenderer r = stack.isEmpty() ? null : BuiltinItemRendererRegistry.INSTANCE.get(stack.getItem());
                if (r != null && builtinModel(stack.getItem())) r.render(stack, hand == class_1268.field_5808 ? class_811.FIRST_PERSON_RIGHT_HAND : class_811.FIRST_PERSON_LEFT_HAND,
                        new class_4587(), hands, FULL_LIGHT, 0);
            }
            world.buffers().addAll(hands.buffers());
        }
        if (client.field_1755 != null) {
            screenDraw = new class_332();
            client.field_1755.method_25394(screenDraw, mouseX, mouseY, 0f);
        }
    }

    /** As the game does: an item is drawn by its builtin renderer only when its item model's parent is minecraft:builtin/entity. */
    private boolean builtinModel(class_1792 item) {
        return builtinModels.computeIfAbsent(item, i -> {
            class_2960 id = class_7923.field_41178.getId(i);
            JsonObject model = resourceJson("assets/" + id.getNamespace() + "/models/item/" + id.method_12832() + ".json");
            return model != null && model.has("parent") && model.get("parent").getAsString().equals("minecraft:builtin/entity");
        });
    }

    /** A JSON file of the class path (the mod's resources), or null if there is none. */
    private static JsonObject resourceJson(String path) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable " + path, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(class_2586 be, class_243 eye) {
        class_827 r = renderers.get(be.getType());
        if (r == null) return;
        int distance = r.method_33893();
        if (class_243.method_24953(be.method_11016()).method_1025(eye) > (double) distance * distance) return;
        class_4587 matrices = new class_4587();
        class_243 at = class_243.method_24954(be.method_11016()).method_1020(eye);
        matrices.translate(at.field_1352, at.field_1351, at.field_1350);
        // Tick delta 0 and full light for every block entity, where the game passes the partial
        // tick and the light at the block.
        r.method_3569(be, 0f, matrices, world, FULL_LIGHT, 0);
    }

    /** The last frame's world and hand draws, in world coordinates (hands in item space). */
    public Frame lastWorldFrame() {
        return world;
    }

    /** The draws of the open screen in the last frame, or null. */
    public class_332 lastScreenDraw() {
        return screenDraw;
    }

    /** The open browser behind a texture, if the texture is a browser's. */
    public MCEFBrowser browserOf(class_2960 texture) {
        class_1044 t = texture == null ? null : client.method_1531().getTexture(texture);
        return t == null ? null : MCEF.byTexture(t.method_4624());
    }

    /** Browsers the open screen shows: drawn by it, else drawn on the world behind it, nearest first. */
    public List<MCEFBrowser> shownBrowsers() {
        frame();
        List<MCEFBrowser> shown = new ArrayList<>();
        if (screenDraw != null) for (class_332.Drawn d : screenDraw.getDrawn()) addBrowser(shown, browserOf(d.texture()));
        if (shown.isEmpty() && client.field_1724 != null) {
            class_243 eye = client.field_1724.getEyePos();
            world.buffers().stream().filter(b -> !b.vertices().isEmpty())
                    .sorted(Comparator.comparingDouble(b -> new class_243(b.vertices().get(0)[0], b.vertices().get(0)[1], b.vertices().get(0)[2]).method_1025(eye)))
                    .forEach(b -> addBrowser(shown, browserOf(b.layer().texture())));
        }
        return shown;
    }

    private static void addBrowser(List<MCEFBrowser> list, MCEFBrowser b) {
        if (b != null && !list.contains(b)) list.add(b);
    }

    /** Draws the open screen once and prints its widgets, texts, the browsers it shows and the scripts each ran since the last call. */
    public void screen() {
        class_437 s = client.field_1755;
        if (s == null) {
            Console.print("no screen open");
            return;
        }
        List<MCEFBrowser> browsers = shownBrowsers();
        Console.print("screen " + s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\" " + s.field_22789 + "x" + s.field_22790);
        for (class_332.Drawn d : screenDraw.getDrawn()) {
            if (!d.kind().equals("fill") && !d.kind().equals("texture")) {
                Console.print("  " + d.kind() + " \"" + d.text() + "\" at " + d.x() + "," + d.y() + " " + d.width() + "x" + d.height());
            }
        }
        for (MCEFBrowser b : browsers) {
            Console.print("  browser " + b.getURL() + " " + b.getWidth() + "x" + b.getHeight() + (b.isFocused() ? " focused" : ""));
            List<String> scripts = b.getScripts();
            for (int i = scriptsShown.getOrDefault(b, 0); i < scripts.size(); i++) {
                String line = scripts.get(i).replaceAll("\\s+", " ");
                Console.print("    script " + (line.length() > 200 ? line.substring(0, 200) + "..." : line));
            }
            scriptsShown.put(b, scripts.size());
        }
    }

    private class_437 requireScreen() {
        if (client.field_1755 == null) Console.print("no screen open");
        return client.field_1755;
    }

    /** Press and release; the release goes only to the screen that took the press. */
    public void click(double x, double y, int button) {
        class_437 s = requireScreen();
        if (s == null) return;
        s.method_25402(x, y, button);
        if (client.field_1755 == s) s.method_25406(x, y, button);
    }

    public void move(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        if (client.field_1755 != null) client.field_1755.method_16014(x, y);
    }

    public void scroll(double x, double y, double amount) {
        class_437 s = requireScreen();
        if (s != null) s.method_25401(x, y, 0, amount);
    }

    /** A key by its GLFW name (escape, enter, f6, a, space...): pressed then released. */
    public void key(String name) throws ReflectiveOperationException {
        // Scan code and modifiers are always 0, so no key can be sent with Shift or Control held,
        // unlike a real keyboard.
        int code = GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        class_437 s = requireScreen();
        if (s == null) return;
        s.method_25404(code, 0, 0);
        if (client.field_1755 == s) s.method_16803(code, 0, 0);
    }

    public void type(String text) {
        class_437 s = requireScreen();
        if (s != null) for (char c : text.toCharArray()) s.method_25400(c, 0);
    }

    public void chat(String text) {
        server.method_3760().broadcast(new class_7471(class_2561.method_43470(text)), player);
    }

    /** The client's inventory, with each stack's tooltip and glint. */
    public void inv() {
        class_1661 inv = client.field_1724.method_31548();
        for (int slot = 0; slot < inv.method_5439(); slot++) {
            class_1799 stack = inv.method_5438(slot);
            if (stack.isEmpty()) continue;
            List<String> lines = new ArrayList<>();
            for (class_2561 line : stack.getTooltip(class_1836.field_41070)) lines.add(line.getString());
            Console.print("slot " + slot + (slot == inv.selectedSlot ? " (hand)" : "") + ": " + stack
                    + (stack.getItem().method_7886(stack) ? " (glint)" : "") + " " + lines);
        }
    }

    /** The page of the open screen's browser navigates, as its own script would. */
    public void page(String url) {
        List<MCEFBrowser> shown = shownBrowsers();
        if (shown.isEmpty()) {
            Console.print("no browser shown");
            return;
        }
        shown.get(0).loadURL(url);
    }

    public class_3222 join(String name) {
        class_3222 other = new class_3222(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        other.setPosition(0.5, 64, 0.5);
        server.method_3760().method_14571().add(other);
        Console.print(name + " joined the game");
        return other;
    }

    public void leave(String name) {
        class_3222 other = server.method_3760().byName(name);
        if (other == null || other == player) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(other.networkHandler, server);
        server.method_3760().method_14571().remove(other);
        Console.print(name + " left the game");
    }

    /** Leaves the world: the screen closes, both sides see the disconnect, pending tasks run, the server saves. */
    public void quit() {
        if (client.field_1755 != null) client.method_1507(null);
        server.tick();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, server);
        server.method_3760().method_14571().remove(player);
        client.serverPlayer = null;
        client.field_1687 = null;
        client.field_1724 = null;
        client.tick();
        server.tick();
        server.save();
        Console.print("saved and left the world");
    }
}
