package mic.app.gastosdiarios_clasico.rows;

/**
 * Toolbar title and fragment tag of one screen.
 */
public class RowFragment {

    private int title;
    private String tag;

    public RowFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() { return title; }
    public String getTag() { return tag; }
}
