package mic.app.gastosdiarios_clasico.rows;

/**
 * One row of a single-column report by date (only incomes or only expenses).
 */
public class RowReportSimple {

    private String concept;
    private String label;
    private String date;
    private String sign;
    private double amount;
    private String detail;

    /**
     * Field that getIndex() returns: the concept, or the label after setIndex("label").
     */
    private String index = "concept";

    public RowReportSimple(String concept, String label, String date, String sign, double amount, String detail) {
        this.concept = concept;
        this.label = label;
        this.date = date;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
    }

    public String getConcept() { return concept; }
    public String getLabel() { return label; }
    public String getDate() { return date; }
    public String getSign() { return sign; }
    public double getAmount() { return amount; }
    public String getDetail() { return detail; }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Key the report searches rows by.
     */
    public String getIndex() {
        return index.equals("label") ? label : concept;
    }

    public void setIndex(String field) {
        this.index = field;
    }
}
