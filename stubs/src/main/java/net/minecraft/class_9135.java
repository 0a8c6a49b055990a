package net.minecraft;

/** Stand-in for Minecraft's packet codecs (class_9135): string and boolean. */
public final class class_9135 {
    public static final class_9139<class_9129, String> field_48554 = class_9139.of(class_9129::writeString, class_9129::readString);
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);

    private class_9135() {}
}
