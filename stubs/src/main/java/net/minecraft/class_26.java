package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's persistent state manager (class_26): states read from, and saved to, JSON files. */
public class class_26 {
    private final Path dir;
    private final Map<String, class_18> loaded = new HashMap<>();

    public class_26(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) loaded.computeIfAbsent(id, k -> {
            Path file = dir.resolve(id + ".json");
            if (!Files.exists(file)) return type.constructor().get();
            try {
                // Passes null as the registry lookup, both here and on save, where the game passes
                // the registries.
                return type.deserializer().apply(class_2487.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every state changed since the last save. */
    public void save() {
        loaded.forEach((id, state) -> {
            if (!state.takeDirty()) return;
            try {
                Files.createDirectories(dir);
                Files.writeString(dir.resolve(id + ".json"), state.method_75(new class_2487(), null).toJson().toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
