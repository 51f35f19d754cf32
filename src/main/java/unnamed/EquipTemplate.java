package unnamed;

/**
 * One row of /enemy.tbd: an enemy. description/descriptionLines name the battle sprite. The
 * numeric fields feed BattleUnit: hp base health, mp health growth, attack/defense damage min/max,
 * growth damage growth, magicAttack/speed shot min/max, element shot growth, critRate crit chance,
 * level dodge, resistFire crit growth, resistWater dodge growth, resistWind charge, resistEarth
 * stun, resistThunder counter, resistPoison block chance, layer multiplier, aiType side, enabled
 * armored.
 */
public class EquipTemplate {
    public short id;
    public String name;
    public String description;
    public String[] descriptionLines;
    public int price;
    public short level, hp, mp;
    public byte element;
    public short attack;
    public byte growth;
    public short defense, speed;
    public byte critRate;
    public short magicAttack;
    public byte resistFire, resistWater, resistWind, resistEarth, resistThunder, resistPoison, resistSleep;
    public byte aiType;
    public byte[] anchorX, anchorY;
    public byte[][] pathX, pathY;
    public byte layer;
    public boolean enabled;
}
