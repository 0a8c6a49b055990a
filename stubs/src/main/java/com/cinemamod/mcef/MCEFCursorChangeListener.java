package com.cinemamod.mcef;

/** Stand-in for MCEF's cursor listener: told the cursor type a page asks for. */
public interface MCEFCursorChangeListener {
    void onCursorChange(int cursorType);
}
