/*
 * Card types, each with the text it is known by. Gson maps the JSON value "Superkartica" to
 * SUPERCARD, and fromType does the same lookup in code.
 */
package rs.netlink.android.entities;

public enum CardType {
    @com.google.gson.annotations.SerializedName(value = "Superkartica")
    SUPERCARD("Superkartica");

    private String type;

    CardType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares each constant's text with equals, so matching is case-sensitive. An unknown or null
     * type returns null.
     */
    public static CardType fromType(String type) {
        for (CardType ct : CardType.values()) {
            if (ct.getType().equals(type)) {
                return ct;
            }
        }
        return null;
    }
}
