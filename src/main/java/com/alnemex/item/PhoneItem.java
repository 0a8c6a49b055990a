package com.alnemex.item;

import com.alnemex.ClientHooks;
import com.alnemex.ModRegistry;
import com.alnemex.phone.PhoneServer;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Le téléphone portable. Chaque téléphone a un identifiant
 * unique stocké dans ses données d'objet. Le temps qu'il se trouve dans l'inventaire
 * d'un joueur, le serveur maintient son numéro à jour pour celui-ci.
 */
public class PhoneItem extends class_1792 {

    /**
     * Every phone stack gets its id lazily, either through ensureId on the server or on first use.
     */
    public PhoneItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Donne à ce téléphone son identifiant unique s'il n'en a pas encore. */
    public static String ensureId(class_1799 stack) {
        // An existing id is returned unchanged. Only a stack without PHONE_ID gets a new one: a
        // random UUID with the dashes removed, which is 32 hex characters.
        String id = stack.method_57824(ModRegistry.PHONE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            stack.method_57379(ModRegistry.PHONE_ID, id);
        }
        return id;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // Ids and numbers are written only on the server, so the client just shows what the server
        // synced.
        if (world.field_9236) return;
        if (!stack.method_57826(ModRegistry.PHONE_ID)) {
            ensureId(stack);
        }
        // Toutes les 2 secondes, le téléphone « se connecte » au réseau (numéro, nom du titulaire).
        if (entity instanceof class_3222 player && (world.method_8510() + slot) % 40L == 0L) {
            PhoneServer.onPhoneTick(stack, player);
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The server only makes sure of the id and number. The client opens the screen only once
        // the id has reached it, and shows a "starting" message until then.
        if (!world.field_9236) {
            ensureId(stack);
            if (user instanceof class_3222 player) {
                PhoneServer.onPhoneTick(stack, player);
            }
        } else {
            String id = stack.method_57824(ModRegistry.PHONE_ID);
            if (id != null) {
                ClientHooks.openPhone.accept(id);
            } else {
                user.method_7353(class_2561.method_43471("message.alnemex.phone_starting"), true);
            }
        }
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The number line appears only after the server has written PHONE_NUMBER into the stack.
        String number = stack.method_57824(ModRegistry.PHONE_NUMBER);
        if (number != null) {
            tooltip.add(class_2561.method_43469("tooltip.alnemex.phone_number", PhoneServer.pretty(number))
                    .method_27692(class_124.field_1075));
        }
        tooltip.add(class_2561.method_43471("tooltip.alnemex.phone").method_27692(class_124.field_1080));
        super.method_7851(stack, context, tooltip, type);
    }
}
