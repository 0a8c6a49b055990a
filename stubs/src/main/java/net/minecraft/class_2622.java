package net.minecraft;

/** Stand-in for Minecraft's block entity update packet (class_2622): the data sent. */
public final class class_2622 implements class_2596<class_2602> {
    private final class_2487 nbt;

    private class_2622(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_16887(null));
    }

    public class_2487 getNbt() {
        return nbt;
    }
}
