package unnamed;

/**
 * One row of /equip.tbd: equipment. slot is the equipment slot 0..4, wearers the shop ids, level
 * the level needed to wear it, quality the grade 0..3. The bonuses add to max HP, max MP, attack
 * min, attack max, defense, magic attack min, magic attack max, magic defense (hpBonus ..
 * dodgeBonus), critical (critBonus) and dodge (element).
 */
public class EquipKind {
    public short id;
    public String name;
    public byte type, slot;
    public int price;
    public byte[] wearers;
    public boolean unique;
    public short level;
    public byte quality;
    public short hpBonus, mpBonus, attackBonus, defenseBonus, agilityBonus, luckBonus, hitBonus, dodgeBonus;
    public byte critBonus, element;
    public byte fireResist, iceResist, thunderResist, poisonResist;
    public byte iconIndex;
    public String description;
}
