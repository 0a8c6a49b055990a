package com.zalsavia.client;

import com.zalsavia.ModRegistry;
import com.zalsavia.ScreenGroup;
import com.zalsavia.block.ScreenBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;

/**
 * Liaisons tablette → écran, et cycle de vie des navigateurs de tablettes :
 * le temps d'utilisation d'un navigateur est rafraîchi tant qu'une tablette
 * liée est tenue dans une main.
 */
public final class TabletLinks {
    /**
     * @param group   géométrie de l'écran (réelle, ou mémorisée / par défaut
     *                quand il n'est pas chargé)
     * @param loaded  true quand l'écran est vraiment chargé dans le monde
     */
    public record Resolved(ScreenGroup group, boolean loaded) {
    }

    /** Dernières géométries connues, par origine, pour les écrans non chargés. */
    private static final Map<class_2338, ScreenGroup> LAST_KNOWN = new HashMap<>();

    private TabletLinks() {
    }

    /**
     * Résout une liaison. Null si l'écran chargé n'existe plus ; sinon la
     * géométrie réelle, ou, quand le chunk n'est pas chargé, la dernière
     * géométrie connue.
     */
    public static Resolved resolve(class_1937 world, class_2338 linked) {
        // Only with the chunk loaded can a missing group be trusted to mean the screen was
        // removed.
        if (world != null && world.method_22340(linked)) {
            ScreenGroup g = GroupCache.get(world, linked);
            if (g == null) {
                // écran absent : on oublie sa géométrie
                LAST_KNOWN.remove(linked);
                return null;
            }
            // Only complete groups are remembered, so a half-built screen never replaces stored
            // geometry.
            if (g.complete()) {
                LAST_KNOWN.put(linked.method_10062(), g);
            }
            return new Resolved(g, true);
        }
        ScreenGroup g = LAST_KNOWN.get(linked);
        // Never seen loaded, so the default geometry is used.
        if (g == null) {
            // jamais vu chargé : géométrie par défaut 4×3
            g = new ScreenGroup(linked.method_10062(),
                    class_2350.field_11043, 4, 3, true);
        }
        return new Resolved(g, false);
    }

    /** Navigateur existant de l'écran lié à cette tablette, s'il y en a un. */
    public static BrowserManager.Entry entryFor(class_1799 stack) {
        class_2338 link = stack.method_57824(ModRegistry.LINKED_SCREEN);
        if (link == null) {
            return null;
        }
        // The world may be null. resolve then falls back to the remembered or default geometry.
        Resolved r = resolve(class_310.method_1551().field_1687, link);
        // existing, not get, so drawing the item never creates a browser.
        return r == null ? null : BrowserManager.existing(r.group().origin());
    }

    /** Rafraîchit le temps d'utilisation de chaque tablette tenue en main. */
    public static void tick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = client.field_1724.method_5998(hand);
            if (!stack.method_31574(ModRegistry.TABLET)) {
                continue;
            }
            class_2338 link = stack.method_57824(ModRegistry.LINKED_SCREEN);
            if (link == null) {
                continue;
            }
            Resolved r = resolve(client.field_1687, link);
            // Unresolved or incomplete screens are not kept alive by the tablet.
            if (r == null || !r.group().complete()) {
                continue;
            }
            // Stays null when the screen is not loaded or its block entity is not a
            // ScreenBlockEntity.
            String url = null;
            if (r.loaded()
                    && client.field_1687.method_8321(r.group().origin()) instanceof ScreenBlockEntity s) {
                url = s.getUrl();
            }
            BrowserManager.Entry e = BrowserManager.get(r.group(), url);
            if (e != null) {
                e.lastTabletUse = System.currentTimeMillis();
            }
        }
    }

    public static void clear() {
        LAST_KNOWN.clear();
    }
}
