package net.minecraft;

/** Stand-in for Minecraft's block view (class_1922): states and block entities by position. */
public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);
}
