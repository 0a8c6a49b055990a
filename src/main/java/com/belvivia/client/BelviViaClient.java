package com.belvivia.client;

import com.alnemex.client.AlneMexClient;
import com.zalsavia.client.WebScreenClient;

import net.fabricmc.api.ClientModInitializer;

/** Client du meta-mod : initialise les clients separes de Web Screens et AlneMex. */
public class BelviViaClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        new WebScreenClient().onInitializeClient();
        new AlneMexClient().onInitializeClient();
    }
}
