package unnamed;

/**
 * One row of /item.tbd: a consumable. targets are the shop ids that sell it. hpBonus/mpBonus raise
 * max HP/MP for good, attackBonus and duration restore HP and MP, defenseBonus and agilityBonus
 * restore them in percent of the maximum, luckBonus, hitBonus, dodgeBonus and critBonus raise
 * attack, defense, magic attack and magic defense for good.
 */
public class Prop {
    public short id;
    public String name;
    public byte type;
    public short price;
    public byte[] targets;
    public short hpBonus, mpBonus, attackBonus;
    public byte defenseBonus;
    public short duration;
    public byte agilityBonus, luckBonus, hitBonus, dodgeBonus, critBonus;
    public boolean usableInBattle, usableOnMap, consumable, stackable, sellable;
    public byte iconIndex;
    public String description;
}
