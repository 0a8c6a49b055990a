package com.cinemamod.mcef;

/** Stand-in for MCEF's cursor type, known by its id. */
public record MCEFCursor(int id) {
    public static MCEFCursor fromId(int id) {
        return new MCEFCursor(id);
    }
}
