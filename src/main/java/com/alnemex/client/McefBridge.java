/*
 * Reaches the MCEF browser mod only through reflection. Presence is asked of the Fabric loader,
 * static calls go to the MCEF class, and instance calls go through call(), which finds methods by
 * name and argument count, caches them and adapts numeric arguments. Failures are swallowed and
 * give null, false or 0, and only the first one is logged.
 */
package com.alnemex.client;

import com.alnemex.AlneMexMod;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Wrapper de l'API du mod MCEF (navigateur in-game) via réflexion : on utilise le navigateur
 * uniquement s'il est présent, sans dépendre de son artifact. Toutes les opérations
 * sur le navigateur passent par ici, donc un changement d'API n'affecte qu'un endroit.
 */
public final class McefBridge {

    private static final String MCEF_CLASS = "com.cinemamod.mcef.MCEF";
    /**
     * Keyed as "class#name#argCount"; null results are stored too, so a missing method is searched
     * for only once.
     */
    private static final Map<String, Method> CACHE = new HashMap<>();

    private static Class<?> mcefClass;
    /**
     * Null until the first isPresent() call, then holds the loader's answer for the rest of the
     * session.
     */
    private static Boolean present;
    /**
     * Set by the first logged error; every later error is dropped without a log.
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
        // Class.forName throws when the mod is absent; each caller catches Throwable and falls
        // back.
        if (mcefClass == null) {
            mcefClass = Class.forName(MCEF_CLASS);
        }
        return mcefClass;
    }

    /** Moteur CEF présent et lancé. */
    public static boolean isReady() {
        if (!isPresent()) return false;
        try {
            // Anything other than Boolean.TRUE, including null, counts as not ready.
            Object r = mcef().getMethod("isInitialized").invoke(null);
            return Boolean.TRUE.equals(r);
        } catch (Throwable t) {
            logOnce(t);
            return false;
        }
    }

    /** Renvoie le navigateur MCEF créé, ou null. */
    public static Object createBrowser(String url) {
        try {
            // Passes false for the boolean parameter; any reflection failure, including a missing
            // MCEF, gives null.
            return mcef().getMethod("createBrowser", String.class, boolean.class).invoke(null, url, false);
        } catch (Throwable t) {
            logOnce(t);
            return null;
        }
    }

    /** id GPU (OpenGL) de la texture du navigateur, ou 0. */
    public static int textureId(Object browser) {
        if (browser == null) return 0;
        // Two steps: the browser's renderer, then its texture id. A null at either step or a
        // non-numeric id gives 0, which BrowserTexture treats as no texture.
        Object renderer = call(browser, "getRenderer");
        if (renderer == null) return 0;
        Object id = call(renderer, "getTextureID");
        return id instanceof Number n ? n.intValue() : 0;
    }

    public static void runJs(Object browser, String code) {
        // The two trailing arguments are an empty string and 0; with a null browser nothing runs.
        call(browser, "executeJavaScript", code, "", 0);
    }

    public static String getUrl(Object browser) {
        Object r = call(browser, "getURL");
        return r instanceof String s ? s : null;
    }

    /** Remplace l'écouteur de curseur : le curseur demandé par la page n'est appliqué que si active est vrai. */
    public static void installCursorGuard(Object browser, BooleanSupplier active) {
        if (browser == null) return;
        try {
            // Without a one-argument setCursorChangeListener, the browser keeps its own listener.
            Method setter = find(browser.getClass(), "setCursorChangeListener", 1);
            if (setter == null) return;
            Method setCursor = find(browser.getClass(), "setCursor", 1);
            Method fromId = null;
            if (setCursor != null) {
                try {
                    // fromId is searched on setCursor's parameter type; if it is missing, the
                    // guard still installs but never applies a cursor.
                    fromId = setCursor.getParameterTypes()[0].getMethod("fromId", int.class);
                } catch (Throwable ignored) {
                }
            }
            Method fFrom = fromId;
            // The proxy implements whatever interface the setter declares as its single parameter.
            Class<?> iface = setter.getParameterTypes()[0];
            Object proxy = Proxy.newProxyInstance(
                    iface.getClassLoader(), new Class<?>[]{iface},
                    (self, m, args) -> {
                        // Object methods are answered here, so the proxy compares and hashes by
                        // identity and toString gives a fixed label.
                        if (m.getDeclaringClass() == Object.class) {
                            return switch (m.getName()) {
                                case "equals" -> self == args[0];
                                case "hashCode" -> System.identityHashCode(self);
                                default -> "AlneMexCursorGuard";
                            };
                        }
                        // Only a single numeric argument is forwarded, turned into a cursor via
                        // fromId, and only while active returns true; otherwise the request is
                        // dropped.
                        if (active.getAsBoolean() && setCursor != null && fFrom != null
                                && args != null && args.length == 1 && args[0] instanceof Number n) {
                            try {
                                setCursor.invoke(browser, fFrom.invoke(null, n.intValue()));
                            } catch (Throwable ignored) {
                            }
                        }
                        // A neutral value matching the return type is needed, because returning
                        // null from a proxy for a primitive return type throws.
                        Class<?> rt = m.getReturnType();
                        if (rt == boolean.class) return Boolean.TRUE;
                        if (rt == int.class) return 0;
                        return null;
                    });
            setter.invoke(browser, proxy);
        } catch (Throwable t) {
            logOnce(t);
        }
    }

    // Appel réflexif générique
    public static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        try {
            // Takes the first public method with that name and argument count, so overloads with
            // the same count are not told apart by type.
            Method m = find(target.getClass(), name, args.length);
            if (m == null) return null;
            Class<?>[] types = m.getParameterTypes();
            Object[] converted = new Object[args.length];
            // Each argument is adapted to the declared type, e.g. the Integer 0 from runJs becomes
            // 0L if the parameter is long.
            for (int i = 0; i < args.length; i++) converted[i] = convert(args[i], types[i]);
            return m.invoke(target, converted);
        } catch (Throwable t) {
            logOnce(t);
            return null;
        }
    }

    private static Method find(Class<?> cls, String name, int count) {
        String key = cls.getName() + "#" + name + "#" + count;
        // containsKey rather than get, so a cached null counts as a hit.
        if (CACHE.containsKey(key)) return CACHE.get(key);
        Method found = null;
        // getMethods lists only public methods, inherited ones included.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                found = m;
                break;
            }
        }
        if (found != null) {
            try {
                // setAccessible can fail under module rules; the method is still returned and
                // cached.
                found.setAccessible(true);
            } catch (Throwable ignored) {
            }
        }
        CACHE.put(key, found);
        return found;
    }

    /** Adapte un argument au type du paramètre si besoin (ex char -> int). */
    private static Object convert(Object a, Class<?> t) {
        if (a == null) return null;
        // A char meant for a non-char parameter is first widened to its code, so 'a' becomes 97
        // and goes through the numeric branch below.
        if (a instanceof Character c && t != char.class && t != Character.class) a = (int) c;
        if (a instanceof Number n) {
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            if (t == char.class || t == Character.class) return (char) n.intValue();
        }
        // Non-numeric values, or numbers for an unlisted type, pass through unchanged.
        return a;
    }

    private static void logOnce(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            AlneMexMod.LOGGER.error("Erreur MCEF (navigateur)", t);
        }
    }
}
