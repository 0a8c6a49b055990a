package net.minecraft;

/** Stand-in for Minecraft's biome (class_1959): temperature and precipitation. */
public class class_1959 {
    private final float temperature;
    private final boolean precipitation;

    public class_1959(float temperature, boolean precipitation) {
        this.temperature = temperature;
        this.precipitation = precipitation;
    }

    /**
     * Ignores the position, while the game's biome lowers temperature with height.
     */
    public class_1963 method_48162(class_2338 pos) {
        return !precipitation ? class_1963.field_9384 : temperature < 0.15f ? class_1963.field_9383 : class_1963.field_9382;
    }

    public float method_8712() {
        return temperature;
    }

    public enum class_1963 {
        field_9384, field_9382, field_9383
    }
}
