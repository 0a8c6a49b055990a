package com.cinemamod.mcef;

/** Stand-in for MCEF's browser renderer: the texture the page would be drawn into. */
public final class MCEFRenderer {
    private final int textureId;

    MCEFRenderer(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureID() {
        return textureId;
    }
}
