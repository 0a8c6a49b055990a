/*
 * Keeps each phone's clock JSON in DATA, filled from clock.json files by loadAll and replaced and
 * saved by update. tick checks enabled alarms against the local wall clock and timerEnd against
 * epoch milliseconds. Anything due goes through ring, which posts the text at once and arms
 * ringTicks. soundTick must then run on each client tick to play the repeated sound.
 */
package com.alnemex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alnemex.AlneMexMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Alarmes et minuteur : les apps envoient clock.json ; on sonne côté client. */
public final class PhoneAlarms {

    private PhoneAlarms() {}

    /**
     * Keyed by the phone directory name in loadAll and by OsFiles.safe(phoneId) in update; a later
     * put for the same key replaces the object.
     */
    private static final Map<String, JsonObject> DATA = new HashMap<>();
    /**
     * Holds phone|date|h:m keys, so an alarm rings once per phone, day and minute. Two enabled
     * alarms of one phone set to the same time share a key, and only the first one found rings.
     */
    private static final Set<String> FIRED = new HashSet<>();

    public static void loadAll() {
        Path root = FabricLoader.getInstance().getGameDir().resolve("alnemex").resolve("phones");
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> dirs = Files.list(root)) {
            dirs.forEach(dir -> {
                Path f = dir.resolve("clock.json");
                // A file that fails to read or parse is skipped without a log; only a failure
                // listing the directory reaches the warning below.
                if (Files.isRegularFile(f)) {
                    try {
                        DATA.put(dir.getFileName().toString(),
                                JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                    } catch (Exception ignored) {}
                }
            });
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Lecture des alarmes impossible", e);
        }
    }

    public static void update(String phoneId, String json) {
        try {
            // Parsing comes first, so invalid JSON leaves both DATA and the file untouched. A
            // write failure after the put keeps the new data in memory only.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            String id = OsFiles.safe(phoneId);
            DATA.put(id, o);
            Path dir = OsFiles.phoneDir(id);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("clock.json"), o.toString());
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Alarmes invalides", e);
        }
    }

    public static void tick(class_310 client) {
        if (client.field_1724 == null) return;
        LocalTime t = LocalTime.now();
        String today = LocalDate.now().toString();
        long now = System.currentTimeMillis();
        for (var entry : DATA.entrySet()) {
            JsonObject o = entry.getValue();
            if (o.get("alarms") instanceof JsonArray alarms) {
                for (var el : alarms) {
                    if (!(el instanceof JsonObject a)) continue;
                    try {
                        if (!a.has("on") || !a.get("on").getAsBoolean()) continue;
                        int h = a.get("h").getAsInt();
                        int m = a.get("m").getAsInt();
                        // Matches on hour and minute only, so any tick during that minute fires.
                        // For example h=7, m=30 fires at 07:30:42 under key id|today|7:30, and
                        // later ticks in that minute find the key already in FIRED.
                        if (h == t.getHour() && m == t.getMinute()) {
                            String key = entry.getKey() + "|" + today + "|" + h + ":" + m;
                            if (FIRED.add(key)) {
                                String label = a.has("label") ? a.get("label").getAsString() : "Alarme";
                                ring(client, class_2561.method_43470(String.format("⏰ %02d:%02d — %s", h, m, label)));
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            try {
                long end = o.has("timerEnd") ? o.get("timerEnd").getAsLong() : 0;
                if (end > 0 && now >= end) {
                    // Zeroing timerEnd before update stores and saves the disarmed timer, so later
                    // ticks and a reload do not ring it again.
                    o.addProperty("timerEnd", 0);
                    update(entry.getKey(), o.toString());
                    ring(client, class_2561.method_43471("message.alnemex.timer_done"));
                }
            } catch (Exception ignored) {}
        }
    }

    private static int ringTicks;
    private static int ringCooldown;

    private static void ring(class_310 client, class_2561 text) {
        client.field_1724.method_7353(
                class_2561.method_43470("📱 ").method_10852(text).method_27692(class_124.field_1065), false);
        client.field_1705.method_1758(text.method_27661().method_27692(class_124.field_1065), false);
        // sonnerie jouée pendant 120 ticks client
        ringTicks = 120;
        ringCooldown = 0;
    }

    /** Appelé chaque tick client : joue la sonnerie. */
    public static void soundTick(class_310 client) {
        if (ringTicks <= 0 || client.field_1724 == null) return;
        ringTicks--;
        // The cooldown counts from 8 down to 0 between sounds, so one sound plays every 9 calls.
        // The 120 calls after a ring give sounds on calls 1, 10, …, 118, 14 in all, the first at
        // once because ring sets the cooldown to 0.
        if (ringCooldown-- <= 0) {
            ringCooldown = 8;
            client.field_1724.method_5783(class_3417.field_14793.comp_349(), 1f, 1.4f);
        }
    }
}
