/*
 * Holds one projected period as four strings, fixed at construction and returned unchanged by the
 * getters.
 */
package mic.app.gastosdiarios_clasico.rows;

/**
 * One projected period: number, date (dd/MM/yyyy), amount and running subtotal.
 */
public class RowProjections {

    private String count;
    private String date;
    private String amount;
    private String subtotal;

    /**
     * Amount and subtotal arrive as text, so any arithmetic on them needs parsing first; null is
     * stored as given.
     */
    public RowProjections(String count, String date, String amount, String subtotal) {
        this.count = count;
        this.date = date;
        this.amount = amount;
        this.subtotal = subtotal;
    }

    public String getCount() { return count; }
    public String getDate() { return date; }
    public String getAmount() { return amount; }
    public String getSubtotal() { return subtotal; }
}
