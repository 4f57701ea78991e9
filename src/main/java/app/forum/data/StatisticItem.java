/*
 * A label and value pair, shaped like InfoItem.
 */
package app.forum.data;

public class StatisticItem {
    public String label;
    public String value;
}
