package net.minecraft;

import host.Console;

import java.io.File;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's util (class_156): the operating system and the worker executor. */
public final class class_156 {
    private class_156() {}

    public static class_158 method_668() {
        return class_158.CURRENT;
    }

    /** Runs each task at once, on the calling thread. */
    public static Executor method_27958() {
        return Runnable::run;
    }

    public enum class_158 {
        CURRENT;

        /** Opening a file or folder in the system's file browser is printed. */
        public void method_672(File file) {
            Console.print("open in file browser: " + file);
        }
    }
}
