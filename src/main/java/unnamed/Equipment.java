package unnamed;

/**
 * One row of /xiuwei.tbd: a cultivation stage. hp, mp, attack, defense, agility, luck, type and
 * level add to max HP, max MP, attack, defense, magic attack, magic defense, critical and dodge;
 * price is the 摄魂 cost of entering the stage.
 */
public class Equipment {
    public short id;
    public String name;
    public short hp, mp, attack, defense, agility, luck;
    public byte type, level;
    public short price;
    public String description;
}
