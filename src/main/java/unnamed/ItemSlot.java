package unnamed;

/**
 * A stack of one Prop in the bag.
 */
public class ItemSlot {
    public Prop prop;
    public int count;

    public ItemSlot(Prop prop, int count) {
        this.prop = prop;
        this.count = count;
    }

    public String getDescription() {
        return prop.description;
    }
}
