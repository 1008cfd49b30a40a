package mic.app.gastosdiarios_clasico.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar gauge: how much of a limit the balance has reached.
 * Mode 0 (negative limit): share of limitNegative (below zero) that a negative balance uses.
 * Mode 1 (positive limit): where the balance lies between limitNegative (0 when none) and
 * limitPositive.
 */
public class ViewMesurer extends View {

    private static final int NEGATIVE_LIMIT = 0;

    private double balance = 0.0;
    private double limitNegative = 0.0;
    private double limitPositive = 0.0;
    private int mode = NEGATIVE_LIMIT;

    private Paint paint = new Paint();

    private int colorIncome = Color.rgb(0, 146, 63);
    private int colorExpense = Color.rgb(185, 41, 38);
    private int colorTrack = Color.argb(60, 128, 128, 128);

    public ViewMesurer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMesurer(double balance, double limitNegative, double limitPositive, int mode) {
        this.balance = balance;
        this.limitNegative = limitNegative;
        this.limitPositive = limitPositive;
        this.mode = mode;
        invalidate();
    }

    /**
     * Part of the bar to fill, from 0 to 1.
     */
    private float getLevel() {
        double level = 0.0;
        if (mode == NEGATIVE_LIMIT) {
            // Balance and limit are both below zero while the limit is being used.
            if (limitNegative != 0) level = balance / limitNegative;
        }
        else {
            double range = limitPositive - limitNegative;
            if (range != 0) level = (balance - limitNegative) / range;
        }
        return (float) Math.max(0.0, Math.min(1.0, level));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorTrack);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(mode == NEGATIVE_LIMIT ? colorExpense : colorIncome);
        canvas.drawRect(0, 0, width * getLevel(), height, paint);
    }
}
