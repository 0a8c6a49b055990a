package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Stand-in for Minecraft's creative tab (class_1761) and its builder (class_7913). */
public final class class_1761 {
    private final class_2561 name;
    private final class_7914 entries;

    private class_1761(class_2561 name, class_7914 entries) {
        this.name = name;
        this.entries = entries;
    }

    public class_2561 getName() {
        return name;
    }

    /** The stacks listed by the tab's entry collector. */
    public List<class_1799> getEntries() {
        List<class_1799> stacks = new ArrayList<>();
        entries.accept(new class_8128(), item -> stacks.add(new class_1799(item)));
        return stacks;
    }

    public static class class_7913 {
        private class_2561 name;
        private class_7914 entries = (context, e) -> {};

        /** The icon is not drawn by the host. */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            return this;
        }

        public class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(name, entries);
        }
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1792 item);
    }

    /** What the tab is shown with; the mod's entries do not depend on it. */
    public static final class class_8128 {
    }
}
