package dk.velberel.bnet.models;

/**
 * A row of a choice question: the answer option's id and text and whether it is picked.
 */
public class SurveyCheckboxItem {
    /**
     * id is the answer option's id, and checked holds whether the option is picked right now.
     */
    public int id;
    public String name;
    public boolean checked;

    public SurveyCheckboxItem(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
