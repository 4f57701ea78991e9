/*
 * A label and value pair, such as one extra profile entry from the server.
 */
package app.core.model;

public class InfoItem {
    public String label;
    public String value;
}
