package com.cinemamod.mcef;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the MCEF browser mod. A browser is a renderer and is not rebuilt: these browsers keep
 * their URL and history, size, focus, the scripts run in them and the input they got, and render nothing.
 */
public final class MCEF {
    private static boolean initialized;
    private static int nextTextureId = 1;
    private static final Map<Integer, MCEFBrowser> BROWSERS = new LinkedHashMap<>();

    private MCEF() {}

    public static boolean isInitialized() {
        return initialized;
    }

    static void initialize() {
        initialized = true;
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        MCEFBrowser browser = new MCEFBrowser(url, nextTextureId++);
        BROWSERS.put(browser.getRenderer().getTextureID(), browser);
        return browser;
    }

    /** The open browser drawing into this texture, or null. */
    public static MCEFBrowser byTexture(int textureId) {
        MCEFBrowser b = BROWSERS.get(textureId);
        return b == null || b.isClosed() ? null : b;
    }
}
