/*
 * Reaches an optional browser library only through reflection, so the client runs with or without
 * it. isReady and createBrowser call static methods on the library class, which is loaded by name.
 * call, textureId and getUrl invoke instance methods on the opaque browser objects, looked up
 * through find and cached per class, name and argument count. Every failure returns null, 0 or
 * false, and only the first one of the run is logged.
 */
package com.zalsavia.client;

import com.zalsavia.WebScreenMod;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Appels réflexifs vers MCEF. Un échec est journalisé une seule fois et
 * produit une valeur neutre (null, 0 ou false) plutôt qu'un crash.
 */
public final class McefBridge {
    private static final String MCEF_CLASS = "com.cinemamod.mcef.MCEF";
    /**
     * Keys look like "className#method#argCount"; null results are stored too, so a missing method
     * is searched for only once per key.
     */
    private static final Map<String, Method> CACHE = new HashMap<>();
    private static Class<?> mcefClass;
    /**
     * Boxed so that null means not checked yet; the first answer is kept.
     */
    private static Boolean present;
    /**
     * Never reset, so after the first error every later failure is silent.
     */
    private static boolean errorLogged;

    private McefBridge() {
    }

    public static boolean isPresent() {
        if (present == null) {
            present = FabricLoader.getInstance().isModLoaded("mcef");
        }
        return present;
    }

    private static Class<?> mcef() throws ClassNotFoundException {
        if (mcefClass == null) {
            mcefClass = Class.forName(MCEF_CLASS);
        }
        return mcefClass;
    }

    public static boolean isReady() {
        if (!isPresent()) {
            return false;
        }
        try {
            // Any result other than Boolean.TRUE, including null, counts as not ready.
            Object r = mcef().getMethod("isInitialized").invoke(null);
            return Boolean.TRUE.equals(r);
        } catch (Throwable t) {
            logOnce(t);
            return false;
        }
    }

    /** @return le navigateur MCEF, ou null en cas d'échec */
    public static Object createBrowser(String url) {
        try {
            // Looked up with getMethod on every call rather than through find; a library lacking
            // this exact signature yields null.
            return mcef()
                    .getMethod("createBrowser", String.class, boolean.class)
                    .invoke(null, url, false);
        } catch (Throwable t) {
            logOnce(t);
            return null;
        }
    }

    /** Id de texture OpenGL du navigateur, 0 si indisponible */
    public static int textureId(Object browser) {
        if (browser == null) {
            return 0;
        }
        // Each step goes through call, so a missing method or a thrown exception anywhere in the
        // chain ends in 0.
        Object renderer = call(browser, "getRenderer");
        if (renderer == null) {
            return 0;
        }
        Object id = call(renderer, "getTextureID");
        return id instanceof Number n ? n.intValue() : 0;
    }

    public static String getUrl(Object browser) {
        Object r = call(browser, "getURL");
        return r instanceof String s ? s : null;
    }

    /**
     * Remplace l'écouteur de changement de curseur du navigateur : les
     * changements de curseur demandés par la page ne sont appliqués que tant
     * que {@code active} renvoie vrai, et ignorés sinon.
     */
    public static void installCursorGuard(Object browser, BooleanSupplier active) {
        if (browser == null) {
            return;
        }
        try {
            // The setter is found by name and a single parameter; that parameter's type is the
            // listener interface the proxy implements.
            Method setter = find(browser.getClass(), "setCursorChangeListener", 1);
            if (setter == null) {
                return;
            }
            // Optional: without setCursor or its fromId factory the proxy is still installed, so
            // page cursor changes are dropped instead of applied.
            Method setCursor = find(browser.getClass(), "setCursor", 1);
            Method fromId = null;
            if (setCursor != null) {
                try {
                    // fromId is invoked with a null target, so it must be a static factory on
                    // setCursor's parameter type taking an int.
                    fromId = setCursor.getParameterTypes()[0]
                            .getMethod("fromId", int.class);
                } catch (Throwable ignored) {
                }
            }
            final Method cursorFrom = fromId;
            Class<?> iface = setter.getParameterTypes()[0];
            Object proxy = Proxy.newProxyInstance(iface.getClassLoader(),
                    new Class<?>[]{iface},
                    (self, m, args) -> {
                        // Object methods are answered by identity, so the proxy compares and
                        // hashes like a plain object.
                        if (m.getDeclaringClass() == Object.class) {
                            return switch (m.getName()) {
                                case "equals" -> self == args[0];
                                case "hashCode" -> System.identityHashCode(self);
                                default -> "WebScreenCursorGuard";
                            };
                        }
                        // active is read on each event, so the guard can be switched without
                        // reinstalling; only a single numeric argument is applied, and a failure
                        // affects only that event.
                        if (active.getAsBoolean() && setCursor != null && cursorFrom != null
                                && args != null && args.length == 1) {
                            Object arg = args[0];
                            if (arg instanceof Number n) {
                                try {
                                    setCursor.invoke(browser, cursorFrom.invoke(null, n.intValue()));
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        // Listener methods returning boolean get true and int methods get 0; other
                        // return types, including void, get null.
                        Class<?> rt = m.getReturnType();
                        if (rt == boolean.class) {
                            return Boolean.TRUE;
                        }
                        if (rt == int.class) {
                            return 0;
                        }
                        return null;
                    });
            setter.invoke(browser, proxy);
        } catch (Throwable t) {
            logOnce(t);
        }
    }

    /** Appel réflexif générique, null en cas d'échec. */
    public static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            // Matching is by name and argument count only, not by types, so with overloads of the
            // same arity the first one found is used.
            Method m = find(target.getClass(), name, args.length);
            if (m == null) {
                return null;
            }
            Class<?>[] types = m.getParameterTypes();
            // Arguments are adapted to the declared parameter types; for example call(b, "m", 5)
            // against a long parameter passes 5L.
            Object[] converted = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                converted[i] = convert(args[i], types[i]);
            }
            return m.invoke(target, converted);
        } catch (Throwable t) {
            logOnce(t);
            return null;
        }
    }

    private static Method find(Class<?> cls, String name, int count) {
        String key = cls.getName() + "#" + name + "#" + count;
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }
        Method found = null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                found = m;
                break;
            }
        }
        if (found != null) {
            try {
                found.setAccessible(true);
            } catch (Throwable ignored) {
            }
        }
        CACHE.put(key, found);
        return found;
    }

    private static Object convert(Object value, Class<?> t) {
        if (value == null) {
            return null;
        }
        // A Character headed for a non-char parameter becomes its code, e.g. 'A' to an int
        // parameter gives 65.
        if (value instanceof Character c && t != char.class && t != Character.class) {
            value = (int) c; // caractère transmis comme int
        }
        if (value instanceof Number n) {
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            // Numbers also convert to char, e.g. 65 to a char parameter gives 'A'; byte, boolean
            // and unmatched types pass through unchanged.
            if (t == char.class || t == Character.class) return (char) n.intValue();
        }
        return value;
    }

    private static void logOnce(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            WebScreenMod.LOGGER.error("Erreur MCEF (navigateur)", t);
        }
    }
}
