/*
 * Drives the host from standard input instead of a game loop, so nothing ticks between commands
 * unless one asks. A failing command is printed and reading goes on. Quit or end of input leaves
 * the world and saves before exit.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** The start of the program: boots the host with the mod, then reads one command a line from standard input. */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Host host = Host.get();
        Console.print("ready: type help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            try {
                run(host, line.trim());
            } catch (Exception e) {
                Console.print("error: " + e);
            }
        }
        host.quit();
        System.exit(0);
    }

    /** Runs one command line against the host. */
    public static void run(Host host, String line) throws Exception {
        String[] a = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        switch (a[0]) {
            case "help" -> host.help();
            case "give" -> host.give(a[1], a.length > 2 ? a[2] : null);
            case "sneak" -> host.sneak(a[1].equals("on"));
            case "face" -> host.face(direction(a[1]));
            case "tp" -> host.tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "use" -> {
                if (a.length > 3) host.use(pos(a));
                else host.use();
            }
            case "break" -> host.breakBlock(pos(a));
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> host.screen();
            case "click" -> host.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "move" -> host.move(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "scroll" -> host.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "key" -> host.key(a[1]);
            case "type" -> host.type(rest);
            case "chat" -> host.chat(rest);
            case "inv" -> host.inv();
            case "page" -> host.page(rest);
            case "join" -> host.join(a[1]);
            case "leave" -> host.leave(a[1]);
            default -> Console.print("unknown command " + a[0] + ": type help");
        }
    }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static class_2350 direction(String name) {
        for (class_2350 d : class_2350.values()) if (d.method_15434().equals(name)) return d;
        throw new IllegalArgumentException("unknown direction " + name);
    }
}
