package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's texture manager (class_1060): textures by identifier. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        try {
            // The texture loads with a null resource manager here, where Minecraft passes its own.
            texture.method_4625(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public class_1044 getTexture(class_2960 id) {
        return textures.get(id);
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) {
            texture.close();
            texture.method_4528();
        }
    }
}
