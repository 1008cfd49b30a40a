package mic.app.gastosdiarios_clasico.rows;

/**
 * One row of AdapterImageText: a drawable and either a literal text or, when the text is null, a
 * string resource id.
 */
public class RowImageText {

    private String text;
    private int string;
    private int resource;

    public RowImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
    }

    public RowImageText(int resource, int string) {
        this.resource = resource;
        this.string = string;
    }

    public String getText() {
        return text;
    }

    public int getString() {
        return string;
    }

    public int getResource() {
        return resource;
    }
}
