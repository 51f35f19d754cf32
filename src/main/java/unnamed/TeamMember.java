package unnamed;

/**
 * A quest-log entry: the quest and its state (0 offered, 1 accepted, 2 finished).
 */
public class TeamMember {
    public Item item;
    public byte state;

    public TeamMember(Item item) {
        this.item = item;
    }

    public String toString() {
        return item.name;
    }
}
