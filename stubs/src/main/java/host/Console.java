package host;

import java.util.ArrayList;
import java.util.List;

/** What the player would see, printed a line at a time and kept until drained. */
public final class Console {
    private static final List<String> LINES = new ArrayList<>();

    private Console() {}

    public static synchronized void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    /** The lines printed since the last drain. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
