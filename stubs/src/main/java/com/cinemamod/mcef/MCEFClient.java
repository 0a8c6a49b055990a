package com.cinemamod.mcef;

import net.fabricmc.api.ClientModInitializer;

/** Stand-in for MCEF's client entrypoint: the browser engine is ready once it ran. */
public class MCEFClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MCEF.initialize();
    }
}
