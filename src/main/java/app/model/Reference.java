/*
 * Holds a kind number, a code and a label. Kind lists CATEGORY as type 0 and SKU as type 1.
 */
package app.model;

public class Reference {
    public int kind;
    public String code;
    public String label;

    public Reference(int kind, String code, String label) {
        this.kind = kind;
        this.code = code;
        this.label = label;
    }

    public enum Kind {
        CATEGORY(0),
        SKU(1);

        public int type;

        Kind(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
