package com.alnemex.client;

import com.alnemex.AlneMexMod;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2338;

/**
 * Installe CubeOS (pages HTML embarquées) dans le dossier du jeu et gère ses
 * fichiers annexes (fonds d'écran, photos des téléphones).
 */
public final class OsFiles {

    /**
     * null until install runs; after a failed install it holds the web fallback.
     */
    private static String baseUrl; // URL de la page d'accueil de l'OS (ou page de secours)

    private OsFiles() {
    }

    // Copie l'OS embarqué dans le dossier du jeu et calcule son URL.
    public static void install() {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("alnemex").resolve("os");
            Files.createDirectories(dir);
            Path index = dir.resolve("index.html");
            // Both pages are overwritten at every install, so edits made in the game folder do not
            // survive.
            for (String f : new String[]{"index.html", "phone.html"}) {
                try (InputStream in = OsFiles.class.getResourceAsStream("/assets/alnemex/os/" + f)) {
                    // A missing resource aborts the whole install and leads to the fallback URL.
                    if (in == null) throw new IllegalStateException(f + " introuvable dans le mod");
                    Files.copy(in, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            baseUrl = index.toAbsolutePath().toUri().toString();
            // Cleared so the first list after an install is always written.
            lastWallList = null;
            writeWallpaperList();
            AlneMexMod.LOGGER.info("CubeOS installe : {}", baseUrl);
        } catch (Exception e) {
            AlneMexMod.LOGGER.error("Impossible d'installer CubeOS", e);
            baseUrl = "https://www.google.com";
        }
    }

    // Dossier de fonds d'ecran : alnemex/wallpapers/
    // La liste est ecrite pour l'OS dans os/wallpapers.js
    public static Path wallpaperDir() {
        return FabricLoader.getInstance().getGameDir().resolve("alnemex").resolve("wallpapers");
    }

    private static String lastWallList;

    public static void writeWallpaperList() {
        try {
            Path dir = wallpaperDir();
            Files.createDirectories(dir);
            StringBuilder names = new StringBuilder();
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(Files::isRegularFile)
                        .map(p -> p.getFileName().toString())
                        .filter(n -> n.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)$"))
                        .sorted()
                        .forEach(n -> names.append(names.length() > 0 ? "," : "").append(jsString(n)));
            }
            String js = "window.USER_WALLPAPERS=[" + names + "];\n"
                    + "window.WALLPAPER_DIR=" + jsString(dir.toAbsolutePath().toString()) + ";\n";
            // The compared text includes the folder path, so a change in path also forces a write.
            if (js.equals(lastWallList)) return; // pas de changement → on n'écrit rien
            Files.writeString(FabricLoader.getInstance().getGameDir()
                    .resolve("alnemex").resolve("os").resolve("wallpapers.js"), js);
            lastWallList = js;
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Liste des fonds d'ecran impossible a ecrire", e);
        }
    }

    // Ouvre le dossier des fonds d'ecran dans l'explorateur de fichiers.
    public static void openWallpaperFolder() {
        try {
            Files.createDirectories(wallpaperDir());
            class_156.method_668().method_672(wallpaperDir().toFile());
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Impossible d'ouvrir le dossier des fonds d'ecran", e);
        }
    }

    /** Chaine JS echappee : guillemets/antislash, et en \\u les caracteres hors ASCII imprimable et < >. */
    private static String jsString(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e || c == '<' || c == '>') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Racine de l'OS (installée à la demande). */
    public static String base() {
        if (baseUrl == null) install();
        return baseUrl;
    }

    /** URL d'accueil du téléphone d'id donné. */
    public static String phoneHome(String id) {
        String b = base();
        int slash = b.lastIndexOf('/');
        return b.substring(0, slash + 1) + "phone.html?id=" + id;
    }

    /** Vrai si l'URL pointe vers le téléphone du même OS (même racine, phone.html). */
    public static boolean isPhonePage(String url) {
        if (url == null) return false;
        String b = base();
        int slash = b.lastIndexOf('/');
        // This is a prefix test, so a phone page with any query string matches.
        return url.startsWith(b.substring(0, slash + 1) + "phone.html");
    }

    /** Dossier d'un téléphone : alnemex/phones/<id>/ */
    public static Path phoneDir(String id) {
        return FabricLoader.getInstance().getGameDir().resolve("alnemex").resolve("phones").resolve(safe(id));
    }

    /** Dossier photos/ d'un téléphone. */
    public static Path photoDir(String id) {
        return phoneDir(id).resolve("photos");
    }

    /** Id sûr pour un nom de dossier (chiffres, lettres, _ et -). */
    public static String safe(String id) {
        // Every other character is removed: "a/b.c" gives "abc". This keeps path separators out of
        // the folder name.
        return id == null ? "x" : id.replaceAll("[^a-zA-Z0-9_-]", "");
    }

    /**
     * Keyed by the raw id, while the file name uses safe(id).
     */
    private static final Map<String, String> LAST_PHOTO_LIST = new HashMap<>();

    // réécrit photos_<id>.js (toutes les photos du dossier, de la plus récente à la plus vieille).
    public static void writePhotoList(String id, boolean force) {
        try {
            Path dir = photoDir(id);
            Files.createDirectories(dir);
            List<String> names = new ArrayList<>();
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(Files::isRegularFile)
                        .map(q -> q.getFileName().toString())
                        .filter(n -> n.toLowerCase().endsWith(".png"))
                        .forEach(names::add);
            }
            // The order is reverse name order; it runs newest first only when names sort by time.
            names.sort(Comparator.reverseOrder());
            StringBuilder b = new StringBuilder("window.PHOTOS=[");
            for (int i = 0; i < names.size(); i++) b.append(i > 0 ? "," : "").append(jsString(names.get(i)));
            String js = b.append("];\n").toString();
            // on n'écrit que si la liste a changé, sauf si force
            if (!force && js.equals(LAST_PHOTO_LIST.get(id))) return;
            Path osDir = FabricLoader.getInstance().getGameDir().resolve("alnemex").resolve("os");
            Files.createDirectories(osDir);
            // The OS folder is created again here, so the list can be written even if install
            // failed.
            Files.writeString(osDir.resolve("photos_" + safe(id) + ".js"), js);
            LAST_PHOTO_LIST.put(id, js);
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Liste des photos impossible a ecrire", e);
        }
    }

    /** Supprime une photo d'un téléphone (nom strictement [a-zA-Z0-9_.-]+.png) puis met à jour la liste. */
    public static void deletePhoto(String id, String name) {
        // The pattern allows no slash or backslash, so the name cannot leave the photos folder.
        if (name == null || !name.matches("[a-zA-Z0-9_.-]+\\.png")) return;
        try {
            Files.deleteIfExists(photoDir(id).resolve(name));
        } catch (Exception e) {
            AlneMexMod.LOGGER.warn("Suppression de photo impossible", e);
        }
        // Runs even when deletion failed or the file was absent; force rewrites the list
        // unconditionally.
        writePhotoList(id, true);
    }

    /** URL d'accueil de l'OS pour le PC à cette position. */
    public static String home(class_2338 pos) {
        // The three values from pos are joined by underscores, for example ?pc=10_64_-3.
        return base() + "?pc=" + pos.method_10263() + "_" + pos.method_10264() + "_" + pos.method_10260();
    }

    /**
     * URL dans un format portable pour la sauvegarde : une URL de l'OS devient
     * alnemex-os: suivi du reste après la racine.
     */
    public static String toPortable(String url) {
        if (url == null) return null;
        String b = base();
        if (url.startsWith(b)) return "alnemex-os:" + url.substring(b.length());
        return url;
    }

    /** Ramène un lien sauvegardé (alnemex-os:...) à l'URL de l'OS. */
    public static String fromPortable(String url) {
        if (url == null) return null;
        // Rebuilt on the current base, so a saved link follows the game folder it is loaded in.
        if (url.startsWith("alnemex-os:")) return base() + url.substring("alnemex-os:".length());
        return url;
    }
}
