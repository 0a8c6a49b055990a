package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;

import org.joml.Matrix4f;

/** Stand-in for Fabric API's world render context: the frame's camera matrices and camera. */
public interface WorldRenderContext {
    Matrix4f projectionMatrix();

    Matrix4f positionMatrix();

    class_4184 camera();
}
