// Stand-in for the Paper API (not the real project): the kinds of entity the stand-in can spawn.
package org.bukkit.entity;

public enum EntityType {
    PLAYER('l'), ITEM('o'), VILLAGER('l'), WANDERING_TRADER('l'), END_CRYSTAL('o'), ARMOR_STAND('l'), EXPERIENCE_ORB('o'),
    ITEM_FRAME('o'), ARROW('p'), SPECTRAL_ARROW('p'), TRIDENT('p'), SNOWBALL('p'), EGG('p'), FIREBALL('p'),
    ZOMBIE('l'), SKELETON('l'), CREEPER('l'), SPIDER('l'), ENDERMAN('l'), WITCH('l'), SLIME('l'), BLAZE('l'),
    COW('l'), PIG('l'), SHEEP('l'), CHICKEN('l'), HORSE('l'), WOLF('l'), CAT('l'), IRON_GOLEM('l'), TNT('o');

    private final char kind;
    EntityType(char kind) { this.kind = kind; }

    public boolean isAlive() { return kind == 'l'; }
}
