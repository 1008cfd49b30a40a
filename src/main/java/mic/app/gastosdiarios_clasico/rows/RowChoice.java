package mic.app.gastosdiarios_clasico.rows;

/**
 * One entry of a single-choice list (AdapterChoiceArray): its text and whether it is the one
 * currently chosen.
 */
public class RowChoice {

    private String text;
    private boolean checked;

    public RowChoice(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }
}
