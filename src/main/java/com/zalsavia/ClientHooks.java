package com.zalsavia;

import java.util.function.Consumer;

import net.minecraft.class_2338;

/**
 * Interface entre le code commun (blocs, items) et le client : les classes
 * communes appellent ces consommateurs sans référencer directement les
 * classes client.
 */
public final class ClientHooks {

    /** Ouvre le navigateur en mode clavier, lié à un écran mural. */
    public static Consumer<class_2338> openScreen = pos -> {};

    /** Ouvre le navigateur pour la tablette. */
    public static Consumer<class_2338> openTablet = pos -> {};

    private ClientHooks() {}
}
