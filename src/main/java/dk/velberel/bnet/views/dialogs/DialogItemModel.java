package dk.velberel.bnet.views.dialogs;

/**
 * One row of a CustomMultipleChoiceDialog: the text shown, the colour it is drawn in (a colour
 * value, not a resource id) and the identifier the click handler matches on.
 */
public class DialogItemModel {
    private String identifier;
    private String name;
    /**
     * Read by MultipleChoiceDialogAdapter through setTextColor, so resolve a colour resource with
     * a context before setting it here.
     */
    private int colorResource;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }
}
