package com.alnemex.net;

import com.alnemex.AlneMexMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Échanges entre les téléphones et le réseau alneMex : requêtes en JSON
 * (client → serveur) et réponses / événements (serveur → client).
 */
public final class PhonePayloads {

    /**
     * This class only holds the two record types and is never instantiated.
     */
    private PhonePayloads() {}

    /** Requête d'un téléphone vers le serveur, identifiée par son identifiant d'appareil. */
    public record ToServer(String phoneId, String json) implements class_8710 {
        /**
         * Both directions share the layout of two strings, the phone id and then the JSON text,
         * but each has its own id and is registered for one direction only.
         */
        public static final class_8710.class_9154<ToServer> ID = new class_8710.class_9154<>(AlneMexMod.id("phone_c2s"));
        public static final class_9139<class_9129, ToServer> CODEC =
                class_9139.method_56435(class_9135.field_48554, ToServer::phoneId,
                        class_9135.field_48554, ToServer::json,
                        ToServer::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Réponse / événement poussé du serveur vers un téléphone. */
    public record ToClient(String phoneId, String json) implements class_8710 {
        public static final class_8710.class_9154<ToClient> ID = new class_8710.class_9154<>(AlneMexMod.id("phone_s2c"));
        /**
         * The JSON travels as plain text and is parsed only by whoever receives it.
         */
        public static final class_9139<class_9129, ToClient> CODEC =
                class_9139.method_56435(class_9135.field_48554, ToClient::phoneId,
                        class_9135.field_48554, ToClient::json,
                        ToClient::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
