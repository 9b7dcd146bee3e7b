/*
 * Pairs a name with a string value; the boolean constructor stores "1" or "0", and isValueTrue is
 * true only for "1".
 */
package unnamed;

public final class ChoiceValue {
    public String name;
    public String value;

    public ChoiceValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ChoiceValue(String name, boolean enabled) {
        this.name = name;
        this.value = enabled ? "1" : "0";
    }

    public final boolean isValueTrue() {
        return this.value.equals("1");
    }
}
