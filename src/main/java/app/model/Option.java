/*
 * Mutable label with a count and a selected flag, unselected at first.
 */
package app.model;

public class Option {
    public String label;
    public int count;
    public boolean selected = false;
}
