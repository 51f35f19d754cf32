package unnamed;

/**
 * One row of /drop.tbd: what an enemy of the same id gives. price and type are the money base and
 * range, level and growth the experience base and range.
 */
public class Pet {
    public short id;
    public int price;
    public byte type;
    public short level;
    public byte growth;
    public short[] skillIds, skillLevels;
    public short[] itemIds, itemCounts;
}
