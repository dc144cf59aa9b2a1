/*
 * Plain item template data: label, description, flags, type, amount and an attribute table.
 */
package app.battle;

import java.util.Hashtable;

public class ItemTemplate2 {
    public String label;
    public String description;
    public boolean locked;
    public boolean hidden;
    public short type;
    public int amount;
    public Hashtable attributes;
}
