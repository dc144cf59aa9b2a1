/*
 * Plain pair of a label and a count.
 */
package app.battle;

public class NameCount {
    public String label;
    public int count;
}
