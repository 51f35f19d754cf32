package unnamed;

/**
 * One row of /npc.tbd: an NPC template. description is the .a2 name under /action/ and
 * descriptionLines its image names; kind is the Entity type of the units built from it.
 */
public class Equip {
    public short id;
    public String name;
    public String description;
    public String[] descriptionLines;
    public byte kind;
    public byte slot;
}
