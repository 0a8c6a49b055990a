package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's mutable text (class_5250). Translatable keys are looked up in
 * assets/<namespace>/lang/en_us.json of every namespace that registered something.
 */
public class class_5250 implements class_2561 {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    private String translate() {
        String template = language().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        try {
            // The template is formatted with Java's String.format, so specifiers such as %d work
            // here, unlike the game's translatable text, which handles only %s forms and %%.
            return String.format(Locale.ROOT, template, shown);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    private static synchronized Map<String, String> language() {
        for (String ns : class_2378.NAMESPACES) {
            if (!LOADED.add(ns)) continue;
            try {
                Enumeration<URL> files = class_5250.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(r).getAsJsonObject().entrySet()
                                .forEach(e -> LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable language file of " + ns, e);
            }
        }
        return LANGUAGE;
    }

    @Override
    public String toString() {
        return getString();
    }
}
