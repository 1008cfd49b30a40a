/*
 * Holds one row of the two-column report by date. Income and expense can be replaced after
 * construction. getIndex returns either the title or the label, depending on the field last passed
 * to setIndex.
 */
package mic.app.gastosdiarios_clasico.rows;

/**
 * One row of a two-column report by date (incomes and expenses).
 */
public class RowReportDouble {

    private String title;
    private String label;
    private String date;
    private String titleIncome;
    private double income;
    private String titleExpense;
    private double expense;

    /**
     * Field that getIndex() returns: the title, or the label after setIndex("label").
     */
    private String index = "title";

    public RowReportDouble(String title, String label, String date, String titleIncome, double income, String titleExpense, double expense) {
        this.title = title;
        this.label = label;
        this.date = date;
        this.titleIncome = titleIncome;
        this.income = income;
        this.titleExpense = titleExpense;
        this.expense = expense;
    }

    public String getTitle() { return title; }
    public String getLabel() { return label; }
    public String getDate() { return date; }
    public String getTitleIncome() { return titleIncome; }
    public double getIncome() { return income; }
    public String getTitleExpense() { return titleExpense; }
    public double getExpense() { return expense; }

    /**
     * Replaces the stored income rather than adding to it, so a caller summing amounts has to pass
     * the new total.
     */
    public void setIncome(double income) {
        this.income = income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    /**
     * Key the report searches rows by.
     */
    public String getIndex() {
        // Only the exact text "label" picks the label; "title" or any other value falls back to
        // the title. For example, after setIndex("date") the title is still returned.
        return index.equals("label") ? label : title;
    }

    public void setIndex(String field) {
        this.index = field;
    }
}
