/*
 * Holds one row of the report by category. Label, sign and total keep their constructor values,
 * while concept, amount and counter can be replaced later through their setters.
 */
package mic.app.gastosdiarios_clasico.rows;

/**
 * One category of the report by category.
 */
public class RowCategory {

    private String concept;
    private String label;
    private String sign;
    private double amount;
    private double total;
    private int counter;

    /**
     * No argument is checked: null strings and negative numbers are stored as given, and the
     * getters return them unchanged.
     */
    public RowCategory(String concept, String label, String sign, double amount, double total, int counter) {
        this.concept = concept;
        this.label = label;
        this.sign = sign;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
    }

    public String getConcept() { return concept; }
    public String getLabel() { return label; }
    public String getSign() { return sign; }
    public double getAmount() { return amount; }
    public double getTotal() { return total; }
    public int getCounter() { return counter; }

    /**
     * Replaces the value outright; nothing here recomputes total from amount or counter.
     */
    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
