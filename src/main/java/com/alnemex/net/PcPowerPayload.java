/*
 * Network message carrying a pos and an on flag, keyed by AlneMexMod.id("power"). CODEC writes pos
 * with class_2338.field_48404 and then the flag with class_9135.field_48547, and reads them back
 * in the same order through the canonical constructor.
 */
package com.alnemex.net;

import com.alnemex.AlneMexMod;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PcPowerPayload(class_2338 pos, boolean on) implements class_8710 {
    public static final class_8710.class_9154<PcPowerPayload> ID =
            new class_8710.class_9154<>(AlneMexMod.id("power"));
    public static final class_9139<class_9129, PcPowerPayload> CODEC =
            class_9139.method_56435(class_2338.field_48404, PcPowerPayload::pos,
                    class_9135.field_48547, PcPowerPayload::on,
                    PcPowerPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
