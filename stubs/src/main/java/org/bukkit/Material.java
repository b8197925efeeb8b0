// Stand-in for the Paper API (not the real project): the item and block kinds the plugin names, plus common vanilla ones.
package org.bukkit;

import java.util.Locale;

/**
 * Covers only part of the game's materials, so valueOf and matchMaterial find nothing for the
 * rest. Each constant's one-letter kind decides isAir, isItem, isBlock and isSolid, and name
 * patterns decide getMaxStackSize, whereas Bukkit lists these facts per material.
 */
public enum Material {
    // kind: 'a' air, 'b' solid block item, 't' non-solid block item, 'n' block that is no item, 'i' item only
    AIR('a'), CAVE_AIR('n'), VOID_AIR('n'),
    // blocks that are no item
    WATER('n'), LAVA('n'), FIRE('n'), SOUL_FIRE('n'), NETHER_PORTAL('n'), END_PORTAL('n'), END_GATEWAY('n'),
    WALL_TORCH('n'), REDSTONE_WIRE('n'), TALL_SEAGRASS('n'), PISTON_HEAD('n'), MOVING_PISTON('n'), BUBBLE_COLUMN('n'),
    // natural and building blocks
    STONE('b'), GRANITE('b'), DIORITE('b'), ANDESITE('b'), DEEPSLATE('b'), COBBLED_DEEPSLATE('b'), TUFF('b'), CALCITE('b'),
    GRASS_BLOCK('b'), DIRT('b'), COARSE_DIRT('b'), PODZOL('b'), MYCELIUM('b'), MUD('b'), CLAY('b'), COBBLESTONE('b'),
    MOSSY_COBBLESTONE('b'), BEDROCK('b'), SAND('b'), RED_SAND('b'), GRAVEL('b'), SANDSTONE('b'), RED_SANDSTONE('b'),
    STONE_BRICKS('b'), BRICKS('b'), SMOOTH_STONE('b'), OBSIDIAN('b'), CRYING_OBSIDIAN('b'), NETHERRACK('b'),
    SOUL_SAND('b'), SOUL_SOIL('b'), BASALT('b'), BLACKSTONE('b'), GLOWSTONE('b'), END_STONE('b'), PURPUR_BLOCK('b'),
    PRISMARINE('b'), SEA_LANTERN('b'), ICE('b'), PACKED_ICE('b'), BLUE_ICE('b'), SNOW_BLOCK('b'), SNOW('t'),
    GLASS('b'), TERRACOTTA('b'), WHITE_WOOL('b'), BLACK_WOOL('b'), RED_WOOL('b'), QUARTZ_BLOCK('b'), AMETHYST_BLOCK('b'),
    BUDDING_AMETHYST('b'), AMETHYST_CLUSTER('t'), SPONGE('b'), MAGMA_BLOCK('b'), SLIME_BLOCK('b'), HONEY_BLOCK('b'),
    HAY_BLOCK('b'), PUMPKIN('b'), CARVED_PUMPKIN('b'), JACK_O_LANTERN('b'), MELON('b'), CACTUS('b'), SUGAR_CANE('t'),
    BAMBOO('t'), KELP('t'), VINE('t'), SHORT_GRASS('t'), FERN('t'), DEAD_BUSH('t'), DANDELION('t'), POPPY('t'),
    OAK_SAPLING('t'), SPRUCE_SAPLING('t'), BIRCH_SAPLING('t'), BROWN_MUSHROOM('t'), RED_MUSHROOM('t'), LILY_PAD('t'),
    // wood
    OAK_LOG('b'), SPRUCE_LOG('b'), BIRCH_LOG('b'), JUNGLE_LOG('b'), ACACIA_LOG('b'), DARK_OAK_LOG('b'), MANGROVE_LOG('b'),
    CHERRY_LOG('b'), CRIMSON_STEM('b'), WARPED_STEM('b'), OAK_WOOD('b'), STRIPPED_OAK_LOG('b'),
    OAK_PLANKS('b'), SPRUCE_PLANKS('b'), BIRCH_PLANKS('b'), JUNGLE_PLANKS('b'), ACACIA_PLANKS('b'), DARK_OAK_PLANKS('b'),
    OAK_LEAVES('b'), SPRUCE_LEAVES('b'), BIRCH_LEAVES('b'), OAK_SLAB('b'), OAK_STAIRS('b'), OAK_FENCE('b'), OAK_DOOR('b'),
    OAK_TRAPDOOR('b'), OAK_BUTTON('t'), OAK_PRESSURE_PLATE('t'), OAK_SIGN('t'), OAK_HANGING_SIGN('t'),
    // ores and mineral blocks
    COAL_ORE('b'), DEEPSLATE_COAL_ORE('b'), IRON_ORE('b'), DEEPSLATE_IRON_ORE('b'), COPPER_ORE('b'), GOLD_ORE('b'),
    DEEPSLATE_GOLD_ORE('b'), REDSTONE_ORE('b'), LAPIS_ORE('b'), DIAMOND_ORE('b'), DEEPSLATE_DIAMOND_ORE('b'),
    EMERALD_ORE('b'), DEEPSLATE_EMERALD_ORE('b'), NETHER_GOLD_ORE('b'), NETHER_QUARTZ_ORE('b'), ANCIENT_DEBRIS('b'),
    COAL_BLOCK('b'), IRON_BLOCK('b'), COPPER_BLOCK('b'), GOLD_BLOCK('b'), REDSTONE_BLOCK('b'), LAPIS_BLOCK('b'),
    DIAMOND_BLOCK('b'), EMERALD_BLOCK('b'), NETHERITE_BLOCK('b'), RAW_IRON_BLOCK('b'), RAW_GOLD_BLOCK('b'),
    RAW_COPPER_BLOCK('b'),
    // functional blocks
    CRAFTING_TABLE('b'), FURNACE('b'), BLAST_FURNACE('b'), SMOKER('b'), CHEST('b'), TRAPPED_CHEST('b'), ENDER_CHEST('b'),
    BARREL('b'), HOPPER('b'), DROPPER('b'), DISPENSER('b'), ANVIL('b'), ENCHANTING_TABLE('b'), BOOKSHELF('b'),
    BREWING_STAND('b'), CAULDRON('b'), BEACON('b'), CONDUIT('b'), LECTERN('b'), BELL('b'), LANTERN('b'), CAMPFIRE('b'),
    TORCH('t'), SOUL_TORCH('t'), REDSTONE_TORCH('t'), LEVER('t'), RAIL('t'), POWERED_RAIL('t'), LADDER('t'),
    PISTON('b'), STICKY_PISTON('b'), OBSERVER('b'), REPEATER('t'), COMPARATOR('t'), NOTE_BLOCK('b'), JUKEBOX('b'),
    TNT('b'), TARGET('b'), SCAFFOLDING('t'), RESPAWN_ANCHOR('b'), LODESTONE('b'), END_PORTAL_FRAME('b'), DRAGON_EGG('b'),
    SPAWNER('b'), TRIAL_SPAWNER('b'), VAULT('b'), BARRIER('b'), LIGHT('t'), STRUCTURE_VOID('t'), STRUCTURE_BLOCK('b'),
    JIGSAW('b'), COMMAND_BLOCK('b'), CHAIN_COMMAND_BLOCK('b'), REPEATING_COMMAND_BLOCK('b'),
    SHULKER_BOX('b'), WHITE_SHULKER_BOX('b'), BLACK_SHULKER_BOX('b'), RED_SHULKER_BOX('b'), BLUE_SHULKER_BOX('b'),
    PURPLE_SHULKER_BOX('b'),
    WHITE_BED('b'), ORANGE_BED('b'), MAGENTA_BED('b'), LIGHT_BLUE_BED('b'), YELLOW_BED('b'), LIME_BED('b'), PINK_BED('b'),
    GRAY_BED('b'), LIGHT_GRAY_BED('b'), CYAN_BED('b'), PURPLE_BED('b'), BLUE_BED('b'), BROWN_BED('b'), GREEN_BED('b'),
    RED_BED('b'), BLACK_BED('b'),
    GLASS_PANE('b'), WHITE_STAINED_GLASS_PANE('b'), GRAY_STAINED_GLASS_PANE('b'), LIGHT_GRAY_STAINED_GLASS_PANE('b'),
    BLACK_STAINED_GLASS_PANE('b'), RED_STAINED_GLASS_PANE('b'), LIME_STAINED_GLASS_PANE('b'), GREEN_STAINED_GLASS_PANE('b'),
    YELLOW_STAINED_GLASS_PANE('b'), ORANGE_STAINED_GLASS_PANE('b'), BLUE_STAINED_GLASS_PANE('b'),
    LIGHT_BLUE_STAINED_GLASS_PANE('b'), CYAN_STAINED_GLASS_PANE('b'), PURPLE_STAINED_GLASS_PANE('b'),
    MAGENTA_STAINED_GLASS_PANE('b'), PINK_STAINED_GLASS_PANE('b'), BROWN_STAINED_GLASS_PANE('b'),
    PLAYER_HEAD('t'), SKELETON_SKULL('t'), ZOMBIE_HEAD('t'), CREEPER_HEAD('t'), WITHER_SKELETON_SKULL('t'),
    DRAGON_HEAD('t'),
    // materials and drops
    COAL('i'), CHARCOAL('i'), DIAMOND('i'), EMERALD('i'), LAPIS_LAZULI('i'), QUARTZ('i'), AMETHYST_SHARD('i'),
    IRON_INGOT('i'), GOLD_INGOT('i'), COPPER_INGOT('i'), NETHERITE_INGOT('i'), NETHERITE_SCRAP('i'), IRON_NUGGET('i'),
    GOLD_NUGGET('i'), RAW_IRON('i'), RAW_GOLD('i'), RAW_COPPER('i'), REDSTONE('i'), GLOWSTONE_DUST('i'), FLINT('i'),
    STICK('i'), STRING('i'), FEATHER('i'), LEATHER('i'), RABBIT_HIDE('i'), BONE('i'), BONE_MEAL('i'), GUNPOWDER('i'),
    SLIME_BALL('i'), ENDER_PEARL('i'), ENDER_EYE('i'), BLAZE_ROD('i'), BLAZE_POWDER('i'), GHAST_TEAR('i'),
    MAGMA_CREAM('i'), NETHER_STAR('i'), SPIDER_EYE('i'), ROTTEN_FLESH('i'), PHANTOM_MEMBRANE('i'), SHULKER_SHELL('i'),
    PRISMARINE_SHARD('i'), PRISMARINE_CRYSTALS('i'), NAUTILUS_SHELL('i'), HEART_OF_THE_SEA('i'), ECHO_SHARD('i'),
    CLAY_BALL('i'), BRICK('i'), NETHER_BRICK('i'), PAPER('i'), BOOK('i'), WRITABLE_BOOK('i'), WRITTEN_BOOK('i'),
    ENCHANTED_BOOK('i'), KNOWLEDGE_BOOK('i'), NAME_TAG('i'), LEAD('i'), SADDLE('i'), COMPASS('i'), RECOVERY_COMPASS('i'),
    CLOCK('i'), MAP('i'), FILLED_MAP('i'), SPYGLASS('i'), EXPERIENCE_BOTTLE('i'), GLASS_BOTTLE('i'), POTION('i'),
    SPLASH_POTION('i'), LINGERING_POTION('i'), FIREWORK_ROCKET('i'), SNOWBALL('i'), EGG('i'), ARMOR_STAND('i'),
    ITEM_FRAME('i'), PAINTING('i'), MINECART('i'), CHEST_MINECART('i'), COMMAND_BLOCK_MINECART('i'), OAK_BOAT('i'),
    TOTEM_OF_UNDYING('i'), DEBUG_STICK('i'), BUCKET('i'), WATER_BUCKET('i'), LAVA_BUCKET('i'), MILK_BUCKET('i'),
    WHEAT_SEEDS('i'), WHEAT('i'), SUGAR('i'), COCOA_BEANS('i'), INK_SAC('i'), GLOW_INK_SAC('i'),
    WHITE_DYE('i'), ORANGE_DYE('i'), MAGENTA_DYE('i'), LIGHT_BLUE_DYE('i'), YELLOW_DYE('i'), LIME_DYE('i'), PINK_DYE('i'),
    GRAY_DYE('i'), LIGHT_GRAY_DYE('i'), CYAN_DYE('i'), PURPLE_DYE('i'), BLUE_DYE('i'), BROWN_DYE('i'), GREEN_DYE('i'),
    RED_DYE('i'), BLACK_DYE('i'),
    // food
    APPLE('i'), GOLDEN_APPLE('i'), ENCHANTED_GOLDEN_APPLE('i'), BREAD('i'), CARROT('i'), GOLDEN_CARROT('i'), POTATO('i'),
    BAKED_POTATO('i'), BEETROOT('i'), MELON_SLICE('i'), SWEET_BERRIES('i'), COOKIE('i'), PUMPKIN_PIE('i'), CAKE('t'),
    BEEF('i'), COOKED_BEEF('i'), PORKCHOP('i'), COOKED_PORKCHOP('i'), CHICKEN('i'), COOKED_CHICKEN('i'), MUTTON('i'),
    COOKED_MUTTON('i'), COD('i'), COOKED_COD('i'), SALMON('i'), COOKED_SALMON('i'), MUSHROOM_STEW('i'),
    // tools, weapons, armour
    WOODEN_SWORD('i'), STONE_SWORD('i'), IRON_SWORD('i'), GOLDEN_SWORD('i'), DIAMOND_SWORD('i'), NETHERITE_SWORD('i'),
    WOODEN_PICKAXE('i'), STONE_PICKAXE('i'), IRON_PICKAXE('i'), GOLDEN_PICKAXE('i'), DIAMOND_PICKAXE('i'),
    NETHERITE_PICKAXE('i'), WOODEN_AXE('i'), STONE_AXE('i'), IRON_AXE('i'), GOLDEN_AXE('i'), DIAMOND_AXE('i'),
    NETHERITE_AXE('i'), WOODEN_SHOVEL('i'), STONE_SHOVEL('i'), IRON_SHOVEL('i'), GOLDEN_SHOVEL('i'), DIAMOND_SHOVEL('i'),
    NETHERITE_SHOVEL('i'), WOODEN_HOE('i'), STONE_HOE('i'), IRON_HOE('i'), GOLDEN_HOE('i'), DIAMOND_HOE('i'),
    NETHERITE_HOE('i'), BOW('i'), CROSSBOW('i'), ARROW('i'), SPECTRAL_ARROW('i'), TRIDENT('i'), MACE('i'), SHIELD('i'),
    FISHING_ROD('i'), FLINT_AND_STEEL('i'), SHEARS('i'), ELYTRA('i'), TURTLE_HELMET('i'),
    LEATHER_HELMET('i'), LEATHER_CHESTPLATE('i'), LEATHER_LEGGINGS('i'), LEATHER_BOOTS('i'),
    CHAINMAIL_HELMET('i'), CHAINMAIL_CHESTPLATE('i'), CHAINMAIL_LEGGINGS('i'), CHAINMAIL_BOOTS('i'),
    IRON_HELMET('i'), IRON_CHESTPLATE('i'), IRON_LEGGINGS('i'), IRON_BOOTS('i'),
    GOLDEN_HELMET('i'), GOLDEN_CHESTPLATE('i'), GOLDEN_LEGGINGS('i'), GOLDEN_BOOTS('i'),
    DIAMOND_HELMET('i'), DIAMOND_CHESTPLATE('i'), DIAMOND_LEGGINGS('i'), DIAMOND_BOOTS('i'),
    NETHERITE_HELMET('i'), NETHERITE_CHESTPLATE('i'), NETHERITE_LEGGINGS('i'), NETHERITE_BOOTS('i'),
    // spawn eggs
    ZOMBIE_SPAWN_EGG('i'), CREEPER_SPAWN_EGG('i'), VILLAGER_SPAWN_EGG('i');

    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() {
        return kind == 'a' || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isItem() {
        return kind != 'n';
    }

    public boolean isBlock() {
        return kind != 'i';
    }

    public boolean isSolid() {
        return kind == 'b';
    }

    /** No legacy constants exist in the stand-in. */
    public boolean isLegacy() {
        return false;
    }

    public int getMaxStackSize() {
        String n = name();
        if (!isItem()) return 0;
        if (n.equals("BUCKET") || n.equals("ENDER_PEARL") || n.equals("SNOWBALL") || n.equals("EGG")
                || n.equals("WRITTEN_BOOK") || n.equals("ARMOR_STAND") || n.endsWith("_SIGN")) return 16;
        if (n.matches(".*_(SWORD|PICKAXE|AXE|SHOVEL|HOE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|BED|BUCKET|STEW|BOAT|MINECART)")
                || n.endsWith("SHULKER_BOX") || n.endsWith("POTION") || n.matches("BOW|CROSSBOW|TRIDENT|MACE|SHIELD|ELYTRA|"
                + "FISHING_ROD|FLINT_AND_STEEL|SHEARS|ENCHANTED_BOOK|WRITABLE_BOOK|KNOWLEDGE_BOOK|TOTEM_OF_UNDYING|SADDLE|"
                + "MINECART|CAKE|DEBUG_STICK|SPYGLASS")) return 1;
        return 64;
    }

    /** Finds a material by name, ignoring case, an optional "minecraft:" prefix, spaces and dashes; null when unknown. */
    public static Material matchMaterial(String name) {
        // A null name gives null here, while Bukkit throws IllegalArgumentException. Bukkit also
        // deletes dashes and other non-word characters instead of turning them into underscores.
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        n = n.replace(' ', '_').replace('-', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
