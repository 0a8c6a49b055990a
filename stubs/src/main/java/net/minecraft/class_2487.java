package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's NBT compound (class_2487), kept in memory; saved as JSON by the host. Missing
 * keys, and keys of another type, read as empty or 0.
 */
public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10544(String key, long value) { values.put(key, value); }
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, value); }
    public void method_10566(String key, class_2520 value) { values.put(key, value); }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public Set<String> method_10541() {
        return values.keySet();
    }

    /** A list of the given element type; 10 is compounds. */
    public class_2499 method_10554(String key, int type) {
        // Only compound lists (type 10) are checked against the type here, while the game returns
        // an empty list whenever the stored list's element type differs.
        return values.get(key) instanceof class_2499 l && (l.isEmpty() || type != 10 || l.get(0) instanceof class_2487) ? l : new class_2499();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        values.forEach((k, v) -> o.add(k, toJson(v)));
        return o;
    }

    private static JsonElement toJson(Object v) {
        if (v instanceof class_2487 c) return c.toJson();
        if (v instanceof class_2499 l) {
            JsonArray a = new JsonArray();
            l.forEach(e -> a.add(toJson(e)));
            return a;
        }
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive((String) v);
    }

    public static class_2487 fromJson(JsonObject o) {
        class_2487 c = new class_2487();
        o.entrySet().forEach(e -> c.values.put(e.getKey(), fromJson(e.getValue())));
        return c;
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonObject()) return fromJson(e.getAsJsonObject());
        if (e.isJsonArray()) {
            class_2499 l = new class_2499();
            e.getAsJsonArray().forEach(x -> l.add((class_2520) fromJson(x)));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsLong() : p.getAsString();
    }
}
