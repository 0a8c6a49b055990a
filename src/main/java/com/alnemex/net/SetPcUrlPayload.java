/*
 * Network message pairing a pos with a url string, keyed by AlneMexMod.id("set_url"). CODEC
 * encodes pos first and url second, then rebuilds the record through its constructor, so both ends
 * see the fields in that order. method_56479 hands back ID so the message can be matched to its
 * type.
 */
package com.alnemex.net;

import com.alnemex.AlneMexMod;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Fixe l'adresse de l'ordinateur situé à cette position. */
public record SetPcUrlPayload(class_2338 pos, String url) implements class_8710 {
    public static final class_8710.class_9154<SetPcUrlPayload> ID =
            new class_8710.class_9154<>(AlneMexMod.id("set_url"));
    public static final class_9139<class_9129, SetPcUrlPayload> CODEC =
            class_9139.method_56435(class_2338.field_48404, SetPcUrlPayload::pos,
                    class_9135.field_48554, SetPcUrlPayload::url,
                    SetPcUrlPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
