/*
 * Opens a calculator dialog seeded with an edit field's text and, on confirm, writes the result
 * back into that field. The expression lives in one string, value, which holds the left number, at
 * most one pending operator symbol and the right number. lastOperator names the pending symbol,
 * and amount1 holds the parsed left number. A second operator, "=" or confirm evaluates the
 * pending operation from amount1 and the right operand parsed out of value, then either chains the
 * new operator or clears the state. The number, point, delete and sign keys only edit value and
 * the two labels.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class Calculator
{
    private Function func;
    private TextView
        textOperator,
        textResult;
    /**
     * value mirrors textResult after each change; lastOperator is "" when nothing is pending, else
     * one of "+", "-", "x" or "÷".
     */
    private String
        value,
        lastOperator = "";
    /**
     * amount1 is the left operand, fixed when the operator is added; amount2 is the right operand,
     * read from value just before evaluating.
     */
    private double
        amount1 = 0,
        amount2 = 0;

    private Dialog dlg;

    public Calculator(
        final EditText editText,
        final Context context,
        final Activity activity)
    {
        // When the activity is finishing, the constructor stops here and every field except value
        // stays null.
        value = editText.getText().toString();
        if (activity.isFinishing()) {
            return;
        }

        func = new Function(context);
        CustomDialog dialog = new CustomDialog(context, activity);
        dlg = dialog.buildDialog(R.layout.dialog_calculator);

        textOperator = (TextView) dlg.findViewById(R.id.textOperator);
        textResult = (TextView) dlg.findViewById(R.id.textResult);

        Button buttonClear = (Button) dlg.findViewById(R.id.buttonClear);
        Button buttonResult = (Button) dlg.findViewById(R.id.buttonResult);
        ImageView imageDelete = (ImageView) dlg.findViewById(R.id.imageDelete);

        Button
            buttonSign = dialog.setButtonOperator(R.id.buttonSign),
            buttonDivide = dialog.setButtonOperator(R.id.buttonDivide),
            buttonMultiply = dialog.setButtonOperator(R.id.buttonMultiply),
            buttonAdd = dialog.setButtonOperator(R.id.buttonAdd),
            buttonDeduct = dialog.setButtonOperator(R.id.buttonDeduct),
            buttonPoint = dialog.setButtonNumber(R.id.buttonPoint),
            button0 = dialog.setButtonNumber(R.id.button0),
            button1 = dialog.setButtonNumber(R.id.button1),
            button2 = dialog.setButtonNumber(R.id.button2),
            button3 = dialog.setButtonNumber(R.id.button3),
            button4 = dialog.setButtonNumber(R.id.button4),
            button5 = dialog.setButtonNumber(R.id.button5),
            button6 = dialog.setButtonNumber(R.id.button6),
            button7 = dialog.setButtonNumber(R.id.button7),
            button8 = dialog.setButtonNumber(R.id.button8),
            button9 = dialog.setButtonNumber(R.id.button9),
            buttonYes = dialog.setButtonDialog(R.id.buttonYes),
            buttonNo = dialog.setButtonDialog(R.id.buttonNo);

        textOperator.setText("");
        textResult.setText(value);

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount1 = 0;
                amount2 = 0;
                value = "";
                lastOperator = "";

                textResult.setText(value);
                textOperator.setText("");
            }
        });

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting from an empty value changes nothing.
                if (!value.isEmpty()) {
                    value = value.substring(0, value.length() - 1);
                    textResult.setText(value);
                }
                // Deleting the pending operator drops it, so the text is one number again
                if (!lastOperator.isEmpty() && value.indexOf(lastOperator, 1) == -1) {
                    lastOperator = "";
                    textOperator.setText("");
                }
            }
        });

        buttonSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!value.isEmpty() && !lastOperator.isEmpty()) {
                    // With an operation pending, only its right operand changes sign: "12+3"
                    // gives "12+-3".
                    String right = rightOperand();
                    // A right operand that already starts with a minus loses it, so a second press
                    // turns "12+-3" back into "12+3"; an empty right operand becomes just "-".
                    value = value.substring(0, value.length() - right.length()) + (right.startsWith("-") ? right.substring(1) : "-" + right);
                    textResult.setText(value);
                }
                else if (!value.isEmpty()) {
                    // With nothing pending, the whole number is negated, rounded through
                    // roundDouble and kept as amount1. The label shows "±" although lastOperator
                    // stays empty.
                    amount1 = func.strToDouble(value) * -1;
                    value = func.roundDouble(amount1);
                    textResult.setText(value);
                    textOperator.setText("±");
                }
            }
        });

        buttonDivide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOperator("÷");
            }
        });

        buttonMultiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOperator("x");
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOperator("+");
            }
        });

        buttonDeduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOperator("-");
            }
        });

        buttonResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluating with an empty next operator resets the state and shows "=".
                updateAmount2();
                setResult("");
            }
        });

        buttonPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows one point per number: isNotDot checks the right operand when an operator
                // is pending, else the whole value.
                if (isNotDot()) {
                    addNumber(".");
                }
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("0");
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("5");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("6");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("7");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("8");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber("9");
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pending operation is evaluated first, with the right operand read again from
                // the text, so the field gets a number rather than an expression like "12+3".
                updateAmount2();
                setResult("");
                // After setResult("") the shown text is the rounded result, or the unchanged value
                // when no operation was pending.
                editText.setText(textResult.getText().toString());
                dlg.dismiss();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    public String getResult() {
        return textResult.getText().toString();
    }

    /**
     * A point on empty input appends nothing and only clears the display. A "0" after a lone "0"
     * is ignored, while any other key appends, so "0" then "5" gives "05".
     */
    private void addNumber(String val)
    {
        if (value.isEmpty() && val.equals(".")) {
            textResult.setText("");
        }
        else if (!value.equals("0") || !val.equals("0")) {
            value += val;
            textResult.setText(value);
        }
    }

    /**
     * Ignored on an empty value. The first operator fixes amount1 and appends its symbol; a later
     * one evaluates the pending operation and chains. For example, "12+3" then "x" gives 15 as
     * amount1, and value shows that rounded 15 followed by "x".
     */
    private void addOperator(String operator)
    {
        if (value.isEmpty())
            return;

        if (lastOperator.isEmpty())
        {
            amount1 = func.strToDouble(value);
            value += operator;
            lastOperator = operator;

            textResult.setText(value);
            textOperator.setText(operator);
        }
        else
        {
            updateAmount2();
            setResult(operator);
        }
    }

    /**
     * Does nothing without a value and a pending operator. The arithmetic uses amount1 and the
     * amount2 read from the text.
     */
    private void setResult(String operator)
    {
        double result = 0;

        if (value.isEmpty() || lastOperator.isEmpty())
            return;

        // A right operand that reads as zero is parsed again from value before the arithmetic.
        if (amount2 == 0) {
            updateAmount2();
        }

        if (lastOperator.equals("+"))
            result = amount1 + amount2;

        if (lastOperator.equals("-"))
            result = amount1 - amount2;

        if (lastOperator.equals("x"))
            result = amount1 * amount2;

        if (lastOperator.equals("÷"))
            result = amount1 / amount2;

        // Without a right operand (or with its sign alone) the left value stays: "8÷" then "+"
        // gives "8+"
        if (rightOperand().matches("-?"))
            result = amount1;

        value = func.roundDouble(result);
        textResult.setText(value);

        // An empty operator, from "=" or confirm, clears the operands and the operator, so the
        // next key starts from the shown result. Otherwise the result becomes the new left operand
        // with the new symbol appended.
        if (operator.isEmpty())
        {
            amount1 = 0;
            amount2 = 0;
            lastOperator = "";
            textOperator.setText("=");
        }
        else
        {
            amount1 = result;
            lastOperator = operator;
            value += operator;

            textResult.setText(value);
            textOperator.setText(operator);
        }
    }

    private void updateAmount2()
    {
        // Without a pending operator there is no second operand to read
        if (lastOperator.isEmpty()) {
            return;
        }

        amount2 = func.strToDouble(rightOperand());
        if (amount2 == 0) {
            amount2 = 0;
        }
    }

    // The right operand is everything after the pending operator symbol, looked for past a
    // leading minus, so negative operands ("-2-1", "2--1") are not cut.
    private String rightOperand()
    {
        // For "-2-1" with "-" pending, the search from index 1 finds the minus at index 2 and
        // returns "1"; for "12+" it returns "".
        return value.substring(value.indexOf(lastOperator, 1) + 1);
    }

    /**
     * Returns true when a point may be added: the value is empty, or the current number has no
     * point yet. For "1.5+2" it checks only "2" and returns true.
     */
    private boolean isNotDot()
    {
        boolean notDot = false;

        if (!value.isEmpty())
        {
            int position = lastOperator.isEmpty() ? -1 : value.indexOf(lastOperator, 1);

            if (position > -1) {
                notDot = value.substring(position + 1, value.length()).indexOf(".") == -1;
            }
            else {
                notDot = value.indexOf(".") == -1;
            }
        }
        else {
            notDot = true;
        }

        return notDot;
    }
}
