package unnamed;

/**
 * One row of /task.tbd: a quest. name is its title, dialogue the hint shown with key 7.
 */
public class Item {
    public short id;
    public String name;
    public String description;
    public boolean master;
    public byte type;
    public short[] skillIds, skillLevels;
    public short level, experience;
    public short[] equipIds, equipSlots;
    public short[] dropIds, dropRates;
    public String dialogue;
}
