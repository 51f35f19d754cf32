package unnamed;

/**
 * One row of /role.tbd: a party role. GameCanvas.loadRoleTable fills the fields in file order.
 * title/titleLines name the walking sprite, intro/introLines the battle sprite; kind is the battle
 * side and moveType the damage multiplier of the role's battle unit.
 */
public class CharacterData {
    public short id;
    public String name;
    public String title;
    public String[] titleLines;
    public String intro;
    public String[] introLines;
    public byte kind;
    public short level;
    public short hp, mp, attack, defense, speed;
    public byte element;
    public short magicAttack;
    public byte growth;
    public short magicDefense, dodge;
    public byte critRate;
    public short experience;
    public byte resistFire, resistWater, resistWind, resistEarth, resistThunder, resistPoison, resistSleep;
    public byte aiType;
    public byte moveType;
    public short[][] skillSets;
}
