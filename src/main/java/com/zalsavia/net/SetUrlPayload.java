/*
 * Defines a network payload that pairs a block position with a URL string, registered under the
 * set_url identifier.
 */
package com.zalsavia.net;

import com.zalsavia.WebScreenMod;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Payload carrying a URL for the screen at {@link #pos()}. */
public record SetUrlPayload(class_2338 pos, String url) implements class_8710 {

    public static final class_8710.class_9154<SetUrlPayload> ID =
            new class_8710.class_9154<>(WebScreenMod.id("set_url"));

    /**
     * Encodes the position and then the URL, and decodes them in that same order into the record
     * constructor, so both sides must agree on the field order.
     */
    public static final class_9139<class_9129, SetUrlPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, SetUrlPayload::pos,
            class_9135.field_48554, SetUrlPayload::url,
            SetUrlPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
