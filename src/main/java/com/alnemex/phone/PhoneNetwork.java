package com.alnemex.phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Annuaire du réseau de téléphones : chaque téléphone reçoit un numéro unique
 * (à 10 chiffres) la première fois qu'il se connecte, et le registre conserve qui possède quoi,
 * ainsi que le journal des messages.
 */
public class PhoneNetwork extends class_18 {

    /**
     * Stored once, in the overworld's persistent state under "alnemex_phones" (see get), so every
     * dimension shares one directory.
     */
    public static final class_18.class_8645<PhoneNetwork> TYPE = new class_18.class_8645<>(
            PhoneNetwork::new, PhoneNetwork::fromNbt, null);

    /**
     * This is the cap on the stored log. The oldest messages are dropped first.
     */
    private static final int MAX_MESSAGES = 5000;

    public static PhoneNetwork get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, "alnemex_phones");
    }

    /** phoneId (interne) → numéro */
    public final Map<String, String> numbers = new HashMap<>();
    /** numéro → dernier phoneId connu */
    public final Map<String, String> phones = new HashMap<>();
    /** numéro → nom du dernier titulaire connu */
    public final Map<String, String> holderNames = new HashMap<>();
    /** journal des messages, du plus ancien au plus récent */
    public final List<Msg> messages = new ArrayList<>();
    /**
     * Message ids keep rising even after old messages are trimmed. fromNbt restores this counter
     * so ids are not reused.
     */
    private long nextId = 1;

    public record Msg(long id, String from, String to, String text, long time, String fromName) {}

    /** Numéro attribué à ce téléphone, sans en créer de nouveau. */
    public String numberOf(String phoneId) {
        return numbers.get(phoneId);
    }

    /** Numéro attribué à ce téléphone, en le créant la première fois. */
    public String assign(String phoneId) {
        String number = numbers.get(phoneId);
        if (number != null) return number;
        // Numbers are 10 digits starting with 06 or 07, for example 0612345678. The draw repeats
        // until it finds a number absent from phones.
        Random random = new Random();
        do {
            StringBuilder sb = new StringBuilder(random.nextBoolean() ? "06" : "07");
            for (int i = 0; i < 8; i++) sb.append(random.nextInt(10));
            number = sb.toString();
        } while (phones.containsKey(number));
        // numbers and phones must stay mirror images of each other. method_80 marks the state
        // dirty so it gets saved.
        numbers.put(phoneId, number);
        phones.put(number, phoneId);
        method_80();
        return number;
    }

    public void setHolder(String number, String name) {
        // This is called on every connection, so the state is marked dirty only when the name
        // actually changes.
        if (!name.equals(holderNames.get(number))) {
            holderNames.put(number, name);
            method_80();
        }
    }

    public Msg addMessage(String from, String to, String text, String fromName) {
        Msg m = new Msg(nextId++, from, to, text, System.currentTimeMillis(), fromName);
        messages.add(m);
        while (messages.size() > MAX_MESSAGES) messages.remove(0);
        method_80();
        return m;
    }

    /** Les derniers messages impliquant ce numéro, du plus ancien au plus récent. */
    public List<Msg> messagesOf(String number, int max) {
        List<Msg> out = new ArrayList<>();
        // The loop walks from newest to oldest and stops after max matches. Each match is inserted
        // at the front so the result stays oldest-first. A message to oneself is counted once.
        for (int i = messages.size() - 1; i >= 0 && out.size() < max; i--) {
            Msg m = messages.get(i);
            if (m.from().equals(number) || m.to().equals(number)) out.add(0, m);
        }
        return out;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2487 nums = new class_2487();
        // Only numbers and names are saved. phones is rebuilt from Numbers on load.
        numbers.forEach(nums::method_10582);
        nbt.method_10566("Numbers", nums);

        class_2487 names = new class_2487();
        holderNames.forEach(names::method_10582);
        nbt.method_10566("Names", names);

        class_2499 list = new class_2499();
        for (Msg m : messages) {
            class_2487 c = new class_2487();
            c.method_10544("i", m.id()); c.method_10582("f", m.from()); c.method_10582("t", m.to());
            c.method_10582("x", m.text()); c.method_10544("d", m.time()); c.method_10582("n", m.fromName());
            list.add(c);
        }
        nbt.method_10566("Messages", list);
        nbt.method_10544("NextId", nextId);
        return nbt;
    }

    public static PhoneNetwork fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        PhoneNetwork n = new PhoneNetwork();
        class_2487 nums = nbt.method_10562("Numbers");
        // This rebuilds the reverse map. If two ids hold the same number, the last one read wins.
        for (String k : nums.method_10541()) {
            String num = nums.method_10558(k);
            n.numbers.put(k, num);
            n.phones.put(num, k);
        }
        class_2487 names = nbt.method_10562("Names");
        for (String k : names.method_10541()) n.holderNames.put(k, names.method_10558(k));
        // Type 10 selects compound entries, and a missing list reads as empty.
        class_2499 list = nbt.method_10554("Messages", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            n.messages.add(new Msg(c.method_10537("i"), c.method_10558("f"), c.method_10558("t"),
                    c.method_10558("x"), c.method_10537("d"), c.method_10558("n")));
        }
        // The counter takes the larger of the saved value and last id + 1. For example, a save
        // without NextId reads as 0; with a last message of 41 that gives 42.
        n.nextId = Math.max(nbt.method_10537("NextId"),
                n.messages.isEmpty() ? 1 : n.messages.get(n.messages.size() - 1).id() + 1);
        return n;
    }
}
