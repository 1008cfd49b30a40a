package mic.app.gastosdiarios_clasico.rows;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of an XLS export (FileShare). Which fields are filled depends on the list exported.
 */
public class RowExport {

    private int period;
    private String date = "";
    private String time = "";
    private String account = "";
    private String category = "";
    private String concept = "";
    private String detail = "";
    private double income;
    private double expense;
    private double amount;
    private double balance;

    // movement list
    public RowExport(int period, String date, String time, String account, String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.income = income;
        this.expense = expense;
    }

    // report by date
    public RowExport(int period, String concept, double income, double expense, String detail) {
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        this.detail = detail;
    }

    // report by category
    public RowExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    // projections: the average goes in the income column, the amount in the expense column
    public RowExport(int period, String date, double average, double amount) {
        this.period = period;
        this.date = date;
        this.income = average;
        this.expense = amount;
    }

    // agenda: day of the month, its totals and the balance at its end
    public RowExport(int day, double income, double expense, double balance) {
        this.period = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    public int getPeriod() { return period; }
    public String getAccount() { return account; }
    public String getCategory() { return category; }
    public String getConcept() { return concept; }
    public String getDetail() { return detail; }
    public double getIncome() { return income; }
    public double getExpense() { return expense; }
    public double getAmount() { return amount; }
    public double getBalance() { return balance; }

    /**
     * The date dd/MM/yyyy as a Date, or null when it cannot be read.
     */
    public Date getDate() {
        return parse(date, "dd/MM/yyyy");
    }

    /**
     * The stored time as a Date (hours and minutes; seconds, if stored, are ignored).
     */
    public Date getTime() {
        return parse(time, "HH:mm");
    }

    private Date parse(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            Log.i("Gastos Diarios", "RowExport: " + e.getMessage());
            return null;
        }
    }
}
