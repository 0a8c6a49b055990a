package com.alnemex;

import java.util.function.Consumer;

import net.minecraft.class_2338;

/** Client-side callbacks; they do nothing until the client replaces them. */
public final class ClientHooks {
    /**
     * Called by PcBlock on the client side with the position of the PC that was used.
     */
    public static Consumer<class_2338> openPc = pos -> {};
    public static Consumer<String> openPhone = id -> {};

    private ClientHooks() {}
}
