package unnamed;

import java.util.Vector;

/**
 * The party's bag: money, 摄魂 souls, Prop stacks (itemLists[0]) and EquipKind stacks, one list
 * per equipment slot (cardLists[slot]). A stack leaves its list when its count reaches 0.
 */
public class Inventory {
    public int money;
    public int souls;
    public Vector[] itemLists = { new Vector() };
    public Vector[] cardLists = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };

    /** Adds count (negative removes) and returns the count now held. */
    public int add(EquipKind kind, int count) {
        Vector list = cardLists[kind.slot];
        for (int i = 0; i < list.size(); i++) {
            CardEntry entry = (CardEntry) list.elementAt(i);
            if (entry.kind == kind) {
                entry.count += count;
                if (entry.count <= 0) {
                    entry.count = 0;
                    list.removeElementAt(i);
                }
                return entry.count;
            }
        }
        if (count <= 0) {
            return 0;
        }
        list.addElement(new CardEntry(kind, count));
        return count;
    }

    /** Adds count (negative removes) and returns the count now held. */
    public int add(Prop prop, int count) {
        Vector list = itemLists[0];
        for (int i = 0; i < list.size(); i++) {
            ItemSlot slot = (ItemSlot) list.elementAt(i);
            if (slot.prop == prop) {
                slot.count += count;
                if (slot.count <= 0) {
                    slot.count = 0;
                    list.removeElementAt(i);
                }
                return slot.count;
            }
        }
        if (count <= 0) {
            return 0;
        }
        list.addElement(new ItemSlot(prop, count));
        return count;
    }

    public int countOf(EquipKind kind) {
        Vector list = cardLists[kind.slot];
        for (int i = 0; i < list.size(); i++) {
            CardEntry entry = (CardEntry) list.elementAt(i);
            if (entry.kind == kind) {
                return entry.count;
            }
        }
        return 0;
    }

    public int countOf(Prop prop) {
        for (int i = 0; i < itemLists[0].size(); i++) {
            ItemSlot slot = (ItemSlot) itemLists[0].elementAt(i);
            if (slot.prop == prop) {
                return slot.count;
            }
        }
        return 0;
    }

    /** The equipment stacks of one slot. */
    public Vector listFor(byte slot) {
        return cardLists[slot];
    }

    public void addMoney(int amount) {
        money += amount;
    }

    public void spendMoney(int amount) {
        money -= amount;
    }

    /** Prop stacks for the save: id, count, id, count … */
    public int[] getPropList() {
        return pairs(itemLists);
    }

    /** Equipment stacks for the save: id, count, id, count … */
    public int[] getEffectList() {
        return pairs(cardLists);
    }

    private static int[] pairs(Vector[] lists) {
        Vector all = new Vector();
        for (int i = 0; i < lists.length; i++) {
            for (int j = 0; j < lists[i].size(); j++) {
                all.addElement(lists[i].elementAt(j));
            }
        }
        int[] result = new int[all.size() * 2];
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            result[i * 2] = o instanceof ItemSlot ? ((ItemSlot) o).prop.id : ((CardEntry) o).kind.id;
            result[i * 2 + 1] = o instanceof ItemSlot ? ((ItemSlot) o).count : ((CardEntry) o).count;
        }
        return result;
    }
}
