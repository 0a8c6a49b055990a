package net.minecraft;

import host.Console;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's entity (class_1297): identity, position and look. */
public abstract class class_1297 {
    private final UUID uuid;
    private final String name;
    private double x, y, z;
    private float yaw, pitch;
    private boolean sneaking;

    protected class_1297(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public abstract class_1937 getWorld();

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_5707(class_243 pos) {
        return method_19538().method_1025(pos);
    }

    /**
     * Always null here, while Minecraft's entity gives its world's server on the server side.
     */
    public MinecraftServer method_5682() {
        return null;
    }

    /** Yaw 0 looks south, 90 west, 180 north, 270 east. */
    public class_2350 method_5735() {
        return class_2350.fromHorizontal((int) Math.floor(yaw / 90.0 + 0.5));
    }

    public float method_36454() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setLook(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_2338 method_24515() {
        return class_2338.ofFloored(x, y, z);
    }

    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) cursorDeltaY * 0.15f));
        yaw += (float) cursorDeltaX * 0.15f;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 getEyePos() {
        return new class_243(x, y + 1.62, z);
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        // The sound is only printed here and the volume is ignored, while Minecraft plays it at
        // the entity's position.
        Console.print("sound " + sound + " (pitch " + pitch + ")");
    }
}
