package me.pelvora.core.util;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shared GUI helpers: material parsing from config text, filler panes and named icons.
 */
public final class GuiUtils {

    private GuiUtils() {}

    /**
     * Case-insensitive material lookup. Null, unknown names and MessageService's "Missing:" text
     * give the fallback, which may itself be null.
     */
    public static Material parseMaterial(String name, Material fallback) {
        if (name == null || name.contains("Missing:")) return fallback;
        Material mat = Material.matchMaterial(name.trim());
        return mat != null ? mat : fallback;
    }

    /** A filler item with a blank name. */
    public static ItemStack buildFiller(Material material) {
        return buildIcon(material, Component.text(" "));
    }

    /** An item of the given material carrying the given display name. */
    public static ItemStack buildIcon(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
