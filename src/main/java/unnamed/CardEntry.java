package unnamed;

/**
 * A stack of one EquipKind in the bag.
 */
public class CardEntry {
    public EquipKind kind;
    public int count;

    public CardEntry(EquipKind kind, int count) {
        this.kind = kind;
        this.count = count;
    }

    public String getDescription() {
        return kind.description;
    }
}
