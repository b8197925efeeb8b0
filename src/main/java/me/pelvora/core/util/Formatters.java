package me.pelvora.core.util;

import org.bukkit.Material;

/**
 * Shared text formatting for amounts, playtime and material names.
 */
public final class Formatters {

    private Formatters() {}

    /** Coins with grouped digits, e.g. 1000 → "1,000". */
    public static String formatMoney(long amount) {
        return String.format("%,d", amount);
    }

    /** Any amount with grouped digits, e.g. 1000 → "1,000". */
    public static String formatAmount(long amount) {
        return String.format("%,d", amount);
    }

    /** Minutes as hours and minutes, e.g. 125 → "2h 5m", 5 → "5m". */
    public static String formatPlaytime(long minutes) {
        long h = minutes / 60, m = minutes % 60;
        return h > 0 ? h + "h " + m + "m" : m + "m";
    }

    /** DIAMOND_SWORD → "Diamond Sword". */
    public static String formatName(Material material) {
        StringBuilder sb = new StringBuilder();
        for (String word : material.name().toLowerCase().split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
