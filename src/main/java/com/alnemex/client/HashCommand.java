package com.alnemex.client;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Capte les commandes envoyées par l'OS via le hash de l'URL */
public final class HashCommand {
    private static final String MARK = "#alnemex:";
    /** derniere URL captée, evite de la récupérer en boucle */
    private String lastSeen;

    /**
     * Returns the decoded text after the mark once per distinct URL. A URL without the mark clears
     * lastSeen, so the same command can be taken again later.
     */
    public String take(String url, Object browser) {
        if (url == null || !url.contains(MARK)) {
            lastSeen = null;
            return null;
        }
        if (url.equals(lastSeen)) return null;
        lastSeen = url;

        String cmd = url.substring(url.indexOf(MARK) + MARK.length());
        // Drops the hash from the page URL, so the command is not read a second time from the
        // page.
        McefBridge.runJs(browser, "history.replaceState(null,'',location.pathname+location.search);");
        try {
            return URLDecoder.decode(cmd, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Malformed percent escapes make the decoder throw; the raw text is returned then.
            return cmd;
        }
    }
}
