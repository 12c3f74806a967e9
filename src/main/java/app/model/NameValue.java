/*
 * Plain key-value string pair. The constructor's name argument becomes key.
 */
package app.model;

public class NameValue {
    public String key;
    public String value;

    public NameValue(String name, String value) {
        this.key = name;
        this.value = value;
    }
}
