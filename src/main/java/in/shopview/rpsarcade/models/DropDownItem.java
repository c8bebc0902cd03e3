package in.shopview.rpsarcade.models;

/**
 * One row of a drop-down list: the key it stands for and the value shown.
 */
public class DropDownItem {
    private String key;
    private String value;

    public DropDownItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DropDownItem && ((DropDownItem) obj).key.equalsIgnoreCase(key);
    }
}
