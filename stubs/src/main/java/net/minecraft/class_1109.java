package net.minecraft;

/** Stand-in for Minecraft's positioned sound (class_1109): a UI sound and its pitch. */
public final class class_1109 {
    final class_3414 sound;
    final float pitch;

    private class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static class_1109 method_47978(class_3414 sound, float pitch) {
        return new class_1109(sound, pitch);
    }
}
