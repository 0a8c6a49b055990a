/*
 * Records what a page would do instead of running one: navigation only edits a history list, and
 * scripts, mouse and key events, which MCEF hands to Chromium, are only kept as strings.
 */
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for an MCEF browser: URL history, size, focus, scripts run and input received. */
public class MCEFBrowser {
    private final MCEFRenderer renderer;
    private final List<String> history = new ArrayList<>();
    private int index;
    private int width, height;
    private boolean focused, closed;
    private int reloads;
    private final List<String> scripts = new ArrayList<>();
    private final List<String> input = new ArrayList<>();
    private MCEFCursorChangeListener cursorListener;
    private MCEFCursor cursor;

    MCEFBrowser(String url, int textureId) {
        this.renderer = new MCEFRenderer(textureId);
        history.add(url);
    }

    public MCEFRenderer getRenderer() {
        return renderer;
    }

    public String getURL() {
        return history.get(index);
    }

    /** A new page: forward history is dropped. */
    public void loadURL(String url) {
        history.subList(index + 1, history.size()).clear();
        history.add(url);
        index++;
    }

    public void goBack() {
        if (index > 0) index--;
    }

    public void goForward() {
        if (index < history.size() - 1) index++;
    }

    public void reload() {
        reloads++;
    }

    public int getReloads() {
        return reloads;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only stores the code; unlike MCEF nothing runs, and url and line are ignored.
     */
    public void executeJavaScript(String code, String url, int line) {
        scripts.add(code);
    }

    public List<String> getScripts() {
        return scripts;
    }

    public List<String> getInput() {
        return input;
    }

    public void sendMousePress(int x, int y, int button) {
        input.add("press " + x + " " + y + " " + button);
    }

    public void sendMouseRelease(int x, int y, int button) {
        input.add("release " + x + " " + y + " " + button);
    }

    public void sendMouseMove(int x, int y) {
        input.add("move " + x + " " + y);
    }

    public void sendMouseWheel(int x, int y, double amount, int modifiers) {
        input.add("wheel " + x + " " + y + " " + amount);
    }

    public void sendKeyPress(int keyCode, long scanCode, int modifiers) {
        input.add("key press " + keyCode);
    }

    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) {
        input.add("key release " + keyCode);
    }

    public void sendKeyTyped(char c, int modifiers) {
        input.add("typed " + c);
    }

    public void setCursorChangeListener(MCEFCursorChangeListener listener) {
        cursorListener = listener;
    }

    public void setCursor(MCEFCursor cursor) {
        this.cursor = cursor;
    }

    public MCEFCursor getCursor() {
        return cursor;
    }

    /** The page asks for a cursor, as hovering a link does. */
    public void pageRequestsCursor(int cursorType) {
        if (cursorListener != null) cursorListener.onCursorChange(cursorType);
    }
}
