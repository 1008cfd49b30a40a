/*
 * Renders a full-screen finance chart on an Android canvas, using lists exposed by three report
 * screens and chosen by the "type_graph" preference read at construction. The constructor sizes
 * margins and strokes to the display width. It then hands the data to one of three setters, which
 * fill the shared lists, the element count, the chart type code and the value maximum. Each onDraw
 * applies the current zoom and pan, recomputes the plot rectangle and background, and draws the
 * title block. It then dispatches on the type code to a chart routine that uses the common line,
 * circle, rectangle and text helpers. Touch input pans and pinch-zooms the picture, and unzoomed
 * swipes switch chart style, pie colors or background scheme before requesting a redraw.
 */
package mic.app.gastosdiarios_clasico.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.fragments.FragmentProjections;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.utils.Function;

public class ViewGraphics extends View {

    /**
     * Chart style code read by onDraw: 0 bars, 1 points with lines, 2 filled areas, 3 pie, 4 time
     * line. Horizontal swipes on date reports cycle it through 0 to 2.
     */
    private int type;

    /**
     * Set at the start of each onDraw, so the draw helpers only work while a frame is being drawn.
     */
    private Canvas canvas;
    /**
     * One of NONE, DRAG or ZOOM, set by the touch handler and checked to decide whether a move
     * needs a redraw.
     */
    private int mode;
    /**
     * These start as the display size and are replaced by the view size in onSizeChanged. They
     * center the title text and bound the pan offsets.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Shared by drawCircle, drawRectangle and drawLine, each of which overwrites its color and
     * stroke width before use.
     */
    private Paint paint = new Paint();
    /**
     * Shared by drawText and the text measuring helpers, so a measurement reflects whatever size
     * and scale the last drawText left on it.
     */
    private Paint paintText = new Paint();
    private Paint paintTitle = new Paint();

    /**
     * Bar, point and area charts read incomes, expenses and labels by the same index, so each
     * value list must be empty or at least as long as labels.
     */
    private List<Double> incomes;
    private List<Double> expenses;
    private List<Double> amounts;
    private List<String> labels;
    /**
     * Used by the pie and time line charts: labels1 supplies the legend names or x-axis labels,
     * and labels2 the second legend column.
     */
    private List<String> labels1;
    private List<String> labels2;

    private int colorTitle = Color.BLACK;
    private int colorText = Color.BLACK;
    private int colorLine = Color.BLUE;

    private int colorLineGraduate = Color.BLACK;

    /**
     * Ends of the vertical background gradient. gradientEnd also paints the pie's slice outlines
     * and its center disc.
     */
    private int gradientStart = Color.WHITE;
    private int gradientEnd = Color.WHITE;

    /**
     * The background variants have alpha 100, so fills drawn with them let what is beneath show
     * through.
     */
    private int colorIncome = Color.rgb(0, 146, 63);
    private int backgroundIncome = Color.argb(100, 132, 194, 37);
    private int colorExpense = Color.rgb(185, 41, 38);
    private int backgroundExpense = Color.argb(100, 220, 67, 53);

    /**
     * The plot origin stays at 0,0. Only the right and bottom edges come from the view, and
     * marginLeft is recomputed every frame from the width of the scale label.
     */
    private int viewTop = 0;
    private int viewLeft = 0;
    private int marginTop = 70;
    private int marginLeft = 70;
    private int marginRight = 10;
    private int marginBottom = 30;

    /**
     * Plot rectangle and its size, recomputed in updateScreenMetrics on each frame from the view
     * edges and margins.
     */
    private int top;
    private int left;
    private int right;
    private int bottom;
    private int maxHeight;
    private int maxWidth;
    private int totalElements;
    private int maxIncome;
    private int maxExpense;
    /**
     * Top of the value scale. For bars it is the rounded larger of the two maxima; for the time
     * line it is the unrounded maximum. getPointY maps values against it, and graduate divides it
     * into five steps.
     */
    private int maxValue;
    private int viewRight;
    private int viewBottom;
    /**
     * Size-dependent drawing settings, overridden by the constructor's display width tiers.
     */
    private int radiusPoint = 10;
    private int lineRectangle = 5;
    private int lineChartPoint = 4;
    private int lineChartPie = 1;
    private int graduateLeft = 10;
    /**
     * Field initializers run after the View constructor, so resources are already reachable here.
     */
    private int textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_big);
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);

    /**
     * Horizontal text stretch applied in drawText; narrower screens get a smaller factor so labels
     * squeeze together.
     */
    private float textScaleX = 0.5f;

    private long startTime;

    /**
     * Whether the point, area and time line charts draw a dashed vertical line through each slot.
     * Displays 480 pixels wide or less turn it off.
     */
    private boolean vertLines = true;

    private String titleGraph = "";
    private String typeGraph;

    private Function func;

    /**
     * One color per pie element, built by getListColors with a random starting offset into the
     * palette.
     */
    private List<Integer> chartColors = null;

    /**
     * Horizontal swipes on a category report step this through 0 to 4 and rebuild the pie colors.
     */
    private int chartColor = 0;

    /**
     * Background scheme index from 0 to 3, applied by changeBackground on vertical swipes.
     */
    private int background = 0;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * A swipe needs more than 100 pixels of travel on either axis and more than 150 milliseconds
     * between down and up.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_DURATION = 150;

    /**
     * Set once the pointer moves away from its down point and cleared on release. A drag redraws
     * only while zoomed and after this is set.
     */
    private boolean isDragged = false;

    private float x1, y1, x2, y2, dx, dy;
    /**
     * startX and startY hold the touch point minus the previous pan offset. Translate is the
     * current point minus start, so a new drag carries on from where the last one ended.
     */
    private float startX = 0f, startY = 0f, translateX, translateY, oldX, oldY;
    /**
     * Pinch zoom factor, kept between 1 and 5 by ScaleListener. Swipes only act when it is exactly
     * 1.
     */
    private float scaleFactor = 1.f;

    private ScaleGestureDetector detector;

    /**
     * The activity supplies the window's display metrics and is passed on for analytics. The
     * display width, not the view width, picks the size tier below.
     */
    public ViewGraphics(Context context, Activity activity) {
        super(context);

        func = new Function(context);

        paint.setAntiAlias(true);

        // Pinch to zoom
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        new SetAnalytics(context, activity, getClass().getSimpleName());

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels;

        // Tiers are chosen by display width in pixels. Each range overrides some defaults, and
        // anything it does not set keeps its field initializer. A width of 0 or less matches no
        // tier.
        if(viewWidth > 0 && viewWidth <= 480) {
            vertLines = false;
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
            graduateLeft = 4;
            radiusPoint = 3;
            lineRectangle = 1;
            lineChartPoint = 2;
        }

        if(viewWidth > 480 && viewWidth <= 800) {
            textScaleX = 0.7f;
            graduateLeft = 5;
            marginTop = 90;
            marginBottom = 30;
            radiusPoint = 6;
            lineRectangle = 2;
        }

        if(viewWidth > 800 && viewWidth <= 1100) {
            textScaleX = 0.8f;
            marginTop = 130;
            marginBottom = 45;
            radiusPoint = 8;
            lineRectangle = 3;
            lineChartPie = 2;
        }

        if(viewWidth > 1100 && viewWidth <= 1800) {
            textScaleX = 0.8f;
            marginTop = 160;
            marginBottom = 60;
            radiusPoint = 10;
            lineRectangle = 5;
            lineChartPie = 3;
        }

        // Only the widest tier fixes the title size in raw pixels instead of using the dimension
        // resource.
        if(viewWidth > 1800) {
            textScaleX = 1.0f;
            textSizeTitle = 90;
            marginTop = 200;
            marginBottom = 75;
            radiusPoint = 15;
            lineRectangle = 7;
            lineChartPie = 5;
        }

        // A chart kind that matches none of the three values below selects no data and leaves type
        // at 0.
        SharedPreferences prefs = func.getSharedPreferences();
        titleGraph = prefs.getString("title_graph", "");
        typeGraph = prefs.getString("type_graph", "");

        // Each call pulls its lists from static getters on the report fragments, so those lists
        // must be filled before this view is built.
        if(typeGraph.equals("reports_by_date")) setChartBar(FragmentReportByDate.getListLabels(), FragmentReportByDate.getListIncomes(), FragmentReportByDate.getListExpenses());
        if(typeGraph.equals("reports_by_category")) setChartPie(FragmentReportByCategory.getListCategories(), FragmentReportByCategory.getListLabels(), FragmentReportByCategory.getListAmounts());
        if(typeGraph.equals("projections")) setChartTime(FragmentProjections.getListLabels(1), FragmentProjections.getListLabels(2), FragmentProjections.getListSubtotal());
    }

    /**
     * Prepares the date report: labels on x, with incomes and expenses as the two series. Maxima
     * are truncated to int before rounding, so incomes peaking at 1234.5 and expenses at 980 give
     * 1234 and then a scale of 1500. If both lists are empty, the scale is roundUp(0), which is
     * 10.
     */
    private void setChartBar(List<String> eje_x, List<Double> eje_y_1, List<Double> eje_y_2) {
        type = 0;
        labels = eje_x;
        incomes = eje_y_1;
        expenses = eje_y_2;
        totalElements = eje_x.size();
        if (eje_y_1.isEmpty()) maxIncome = 0;
        else maxIncome = (int) Collections.max(eje_y_1).doubleValue();
        if (eje_y_2.isEmpty()) maxExpense = 0;
        else maxExpense = (int) Collections.max(eje_y_2).doubleValue();
        maxValue = roundUp(Math.max(maxIncome, maxExpense));
    }

    /**
     * Prepares the category pie. The element count comes from labels1, so labels2 and amounts must
     * be at least as long. Colors are chosen here, so they stay fixed across redraws until a
     * swipe.
     */
    private void setChartPie(List<String> eje_x, List<String> eje_y, List<Double> amounts) {
        type = 3;
        labels1 = eje_x;
        labels2 = eje_y;
        this.amounts = amounts;
        totalElements = eje_x.size();
        chartColors = getListColors();
    }

    /**
     * Prepares the projections time line. The element count comes from amounts, so labels1 must be
     * at least as long.
     */
    private void setChartTime(List<String> eje_x, List<String> eje_y, List<Double> amounts) {
        type = 4;
        labels1 = eje_x;
        labels2 = eje_y;
        this.amounts = amounts;
        totalElements = amounts.size();
        // Unlike the bar chart, this maximum is not rounded, so the tallest point reaches the top
        // of the plot area. A balance that stays below 0 gives 0, as the axis starts at 0.
        if (amounts.isEmpty()) maxValue = 0;
        else maxValue = Math.max(0, (int) Collections.max(amounts).doubleValue());
    }

    /**
     * Tracks pan, zoom and swipes. It always returns true, so the view keeps receiving the rest of
     * each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer index, so second-finger down and up events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // Subtracting the stored offset makes the pan continue from its last position
                // instead of jumping back to 0.
                startX = event.getX() - oldX;
                startY = event.getY() - oldY;
                x1 = event.getX();
                y1 = event.getY();
                // The down time and position are kept to measure swipe distance and duration on
                // release.
                startTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // Left unclamped here; updateScreenMetrics clamps these to the zoomed content on
                // the next frame.
                translateX = event.getX() - startX;
                translateY = event.getY() - startY;
                // Measures how far the pointer has moved from the down point, since startX plus
                // oldX is where it went down.
                double distance = Math.sqrt(Math.pow(event.getX() - (startX + oldX), 2) +
                        Math.pow(event.getY() - (startY + oldY), 2));
                if(distance > 0) {
                    isDragged = true;
                    distance = distance * 1f * scaleFactor;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                break;

            // Keeps the pan offset reached so far when a finger lifts during a pinch.
            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                oldX = translateX;
                oldY = translateY;
                break;

            // Release stores the final offset, then checks for a swipe, which only counts when
            // unzoomed.
            case MotionEvent.ACTION_UP:
                mode = NONE;
                isDragged = false;
                oldX = translateX;
                oldY = translateY;
                x2 = event.getX();
                y2 = event.getY();
                dx = Math.abs(x2 - x1);
                dy = Math.abs(y2 - y1);
                long duration = Calendar.getInstance().getTimeInMillis() - startTime;
                // For example, dx 180, dy 40 and 300 ms at zoom 1 make a horizontal swipe; the
                // same move while zoomed is ignored.
                if (scaleFactor == 1f && (dx > SWIPE_DISTANCE || dy > SWIPE_DISTANCE) && duration > SWIPE_DURATION) {
                    if (dx > dy) {
                        // Date reports cycle bars, points and areas, and category reports
                        // reshuffle pie colors. Other kinds only redraw.
                        if(typeGraph.equals("reports_by_date")) {
                            if (type >= 2) type = 0;
                            else type++;
                        }
                        else if(typeGraph.equals("reports_by_category")) {
                            if (chartColor >= 4) chartColor = 0;
                            else chartColor++;
                            chartColors = getListColors();
                        }
                    } else {
                        // Vertical swipes step the background scheme through 0 to 3 and wrap back
                        // to 0.
                        if (background >= 3) background = 0;
                        else background++;
                        changeBackground();
                    }
                    invalidate();
                }
                break;

            default:
                break;
        }

        // The scale detector sees every event after the switch, so a pinch updates scaleFactor
        // here and the ZOOM check below can redraw it.
        detector.onTouchEvent(event);

        // Plain drags at zoom 1 do not redraw, since clamping pins the offset to 0 at that scale.
        if ((mode == DRAG && scaleFactor != 1f && isDragged) || mode == ZOOM) {
            invalidate();
        }
        return true;
    }

    /**
     * Scheme 0 is black text on white, 1 is white text on solid black, 2 is black text on white
     * fading to gray, and 3 is white text on gray fading to black. The last argument colors the
     * dashed grid.
     */
    private void changeBackground() {
        switch(background) {
            case 0:
                setColors(Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK);
                break;
            case 1:
                setColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
                break;
            case 2:
                setColors(Color.BLACK, Color.WHITE, Color.GRAY, Color.BLACK);
                break;
            case 3:
                setColors(Color.WHITE, Color.GRAY, Color.BLACK, Color.WHITE);
                break;
        }
        invalidate();
    }
    
    /**
     * The title and body text always share one color here.
     */
    private void setColors(int text, int gradientStart, int gradientEnd, int lineGraduate) {
        colorText = text;
        colorTitle = text;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        colorLineGraduate = lineGraduate;
    }

    /**
     * Multiplies the running factor by each step's ratio, then clamps it: 1.0 pinched by 1.2 gives
     * 1.2, and anything past 5 or below 1 is held at that bound.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 5.0f));
            return true;
        }
    }

    /**
     * Order matters here. updateScreenMetrics saves the canvas, applies zoom and pan, paints the
     * background and sets the plot bounds that every later step reads. The final restore undoes
     * that save.
     */
    @Override
    public void onDraw(Canvas c) {

        canvas = c;

        updateScreenMetrics();
        
        // Drawn after the transform, so the title zooms and pans with the chart.
        drawTitle(textSizeTitle, colorTitle);

        switch(type) {
            case 0:
                drawChartBars();
                break;
            case 1:
                drawChartPoints();
                break;
            case 2:
                drawChartArea();
                break;
            case 3:
                drawChartPie();
                break;
            case 4:
                drawTimeLine();
                break;
            default:
                break;
        }

        canvas.restore();
    }

    /**
     * Pan offsets run from (1 - scaleFactor) times the view size up to 0. At scale 2 and width
     * 1000, translateX stays within -1000 to 0; at scale 1 it is pinned to 0.
     */
    private void updateScreenMetrics() {

        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        if (translateX * -1 < 0) {
            translateX = 0;
        } else if ((translateX * -1) > (scaleFactor - 1) * viewWidth) {
            translateX = (1 - scaleFactor) * viewWidth;
        }

        if (translateY * -1 < 0) {
            translateY = 0;
        } else if ((translateY * -1) > (scaleFactor - 1) * viewHeight) {
            translateY = (1 - scaleFactor) * viewHeight;
        }

        // The canvas is already scaled, so dividing by the factor turns the pixel offset into an
        // offset in scaled units.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        viewRight = getRight();
        viewBottom = getBottom();

        // This drawText call also sets paintText's size and scale, which the width measurement on
        // the next line relies on. The text itself lands past the view's right and bottom edges.
        drawText(func.formatDouble(maxValue), viewRight + 100, viewBottom + 100, Color.BLACK, Paint.Align.LEFT);

        // The left margin fits the widest scale label plus 20 pixels: a label 80 pixels wide gives
        // 100.
        marginLeft = getTextWidth(func.formatDouble(maxValue)) + 20;

        top = viewTop + marginTop;
        left = viewLeft + marginLeft;
        right = viewRight - marginRight;
        bottom = viewBottom - marginBottom;

        maxHeight = (bottom - top);
        maxWidth = (right - left);

        // The background fills the whole view before anything else, so it must be drawn first.
        Paint paint = new Paint();
        paint.setShader(gradient(gradientStart, gradientEnd));
        canvas.drawRect(viewLeft, viewTop, viewRight, viewBottom, paint);
    }

    /**
     * Each point sits at the center of an equal slot: maxWidth 1000 and 10 elements give slots of
     * 100, with points at left+50, left+150 and so on. Each step joins the previous point to the
     * current one and circles the previous point. The last circle is drawn after the loop.
     */
    private void drawTimeLine() {

        int space = roundInteger((double) maxWidth / totalElements);
        int xt = left + (space/2);
        int xf = left + (space/2);
        int yt = 0;

        for(int i = 0; i < totalElements; i++) {

            // Values rise from 3 pixels above the plot bottom.
            int _bottom = viewBottom - marginBottom - 3;

            if (!amounts.isEmpty()) {
                int yt1 = _bottom - (int) getPointY(getAmounts(i));
                // The first segment starts and ends on the same point, so only its circle shows.
                if(i == 0) yt = yt1;
                drawLine(xf, yt, xt, yt1, colorIncome, lineChartPoint);
                drawCircle(xf, yt, (radiusPoint - 2), colorIncome, backgroundIncome);
                yt = yt1;
            }

            drawText(labels1.get(i), xt, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            xf = xt;
            xt += space;
        }

        if (!amounts.isEmpty()) drawCircle(xf, yt, (radiusPoint - 2), colorIncome, backgroundIncome);

        graduate(vertLines);
    }

    /**
     * Each slot holds an income bar in its left half and an expense bar in its right half, each 5
     * pixels in from the slot edges. With space 100 and r at 70, income covers 75 to 120 and
     * expense covers 120 to 165.
     */
    private void drawChartBars() {

        int space = roundInteger((double) maxWidth / totalElements);
        int r = left;
        int l = left + space;
        int b = viewBottom - marginBottom - 3;

        for(int i = 0; i < totalElements; i++) {
            int x = (space / 2);

            // When one series is empty, the other takes the whole slot width.
            if (incomes.isEmpty() || expenses.isEmpty()) x = 0;

            // Zero and negative values draw no bar.
            if (!incomes.isEmpty() && incomes.get(i) > 0) {
                int t = b - (int) getPointY(getIncomes(i));
                drawRectangle((r + 5), t, (l - (x)), b, colorIncome, backgroundIncome);
            }

            if (!expenses.isEmpty() && expenses.get(i) > 0) {
                int t = b - (int) getPointY(getExpenses(i));
                drawRectangle((r + (x)), t, (l - 5), b, colorExpense, backgroundExpense);
            }

            drawText(labels.get(i), r + (space/2), bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            r += space;
            l += space;
        }

        // Bars skip the vertical grid whatever the screen size.
        graduate(false);
    }

    /**
     * Each series builds two paths from the plot's bottom-left corner, through the slot centers,
     * to the bottom-right corner: a filled one in the translucent color and a stroked outline.
     * Expenses are painted after incomes, so they sit on top where the areas overlap.
     */
    private void drawChartArea() {

        int space = roundInteger((double) maxWidth / totalElements);
        int xt = left + (space/2);
        int _bottom = viewBottom - marginBottom - 3;
        int yIncomes = 0;
        int yExpenses = 0;

        Paint paintGraphIncomes = new Paint();
        Paint paintGraphExpenses = new Paint();
        Paint paintLine = new Paint();

        Path pathLineIncomes = new Path();
        Path pathLineExpenses = new Path();
        Path pathGraphIncomes = new Path();
        Path pathGraphExpenses = new Path();

        paintGraphIncomes.setColor(backgroundIncome);
        paintGraphExpenses.setColor(backgroundExpense);
        paintLine.setStrokeWidth(3f);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStyle(Paint.Style.STROKE);

        // Starting and ending on the baseline lets the fill close along the axis.
        pathGraphIncomes.moveTo(left, bottom);
        pathLineIncomes.moveTo(left, bottom);
        pathGraphExpenses.moveTo(left, bottom);
        pathLineExpenses.moveTo(left, bottom);

        for(int i = 0; i < totalElements; i++) {

            if (!incomes.isEmpty()) {
                yIncomes = _bottom - (int) getPointY(getIncomes(i));
                pathGraphIncomes.lineTo(xt, yIncomes);
                pathLineIncomes.lineTo(xt, yIncomes);
            }

            if (!expenses.isEmpty()) {
                yExpenses = _bottom - (int) getPointY(getExpenses(i));
                pathGraphExpenses.lineTo(xt, yExpenses);
                pathLineExpenses.lineTo(xt, yExpenses);
            }

            drawText(labels.get(i), xt, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            xt += space;
        }

        if (!incomes.isEmpty()) {
            paintLine.setColor(colorIncome);
            pathGraphIncomes.lineTo(right, bottom);
            pathLineIncomes.lineTo(right, bottom);
            canvas.drawPath(pathGraphIncomes, paintGraphIncomes);
            canvas.drawPath(pathLineIncomes, paintLine);
        }

        if (!expenses.isEmpty()) {
            paintLine.setColor(colorExpense);
            pathGraphExpenses.lineTo(right, bottom);
            pathLineExpenses.lineTo(right, bottom);
            canvas.drawPath(pathGraphExpenses, paintGraphExpenses);
            canvas.drawPath(pathLineExpenses, paintLine);
        }

        graduate(vertLines);
    }

    /**
     * Uses the same slot and segment scheme as drawTimeLine, with one polyline per series and
     * full-size circles. The previous y of each series is kept separately, so the two lines never
     * join.
     */
    private void drawChartPoints() {

        int space = roundInteger((double) maxWidth / totalElements);
        int xt = left + (space/2);
        int xf = left + (space/2);
        int _bottom = viewBottom - marginBottom - 3;
        int yt_1 = 0;
        int yt_2 = 0;

        for(int i = 0; i < totalElements; i++) {
            int yt;

            if (!incomes.isEmpty()) {
                yt = _bottom - (int) getPointY(getIncomes(i));
                if(i == 0) yt_1 = yt;
                drawLine(xf, yt_1, xt, yt, colorIncome, lineChartPoint);
                drawCircle(xf, yt_1, radiusPoint, colorIncome, backgroundIncome);
                yt_1 = yt;
            }

            if (!expenses.isEmpty()) {
                yt = _bottom - (int) getPointY(getExpenses(i));
                if (i == 0) yt_2 = yt;
                drawLine(xf, yt_2, xt, yt, colorExpense, lineChartPoint);
                drawCircle(xf, yt_2, radiusPoint, colorExpense, backgroundExpense);
                yt_2 = yt;
            }

            drawText(labels.get(i), xt, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            xf = xt;
            xt += space;
        }

        if (!incomes.isEmpty()) drawCircle(xf, yt_1, radiusPoint, colorIncome, backgroundIncome);
        if (!expenses.isEmpty()) drawCircle(xf, yt_2, radiusPoint, colorExpense, backgroundExpense);

        graduate(vertLines);
    }

    private long getPointY(double value) {
        // The long cast keeps maxHeight times value from overflowing int before the division. The
        // result is in whole pixels: height 500, value 750 and maxValue 1500 give 250. A value
        // below 0, and any value when maxValue is 0 (a projected balance that never rises above
        // 0), is put on the axis.
        return maxValue == 0 || value < 0 ? 0 : (maxHeight * (long) value) / maxValue;
    }

    /**
     * Draws five dashed horizontal lines a fifth of the plot height apart, starting one step plus
     * 4 pixels above the bottom, labeled with whole multiples of maxValue / 5. A scale of 1500
     * gives 300, 600, 900, 1200 and 1500. An unrounded 1234 gives steps of 246, so the top label
     * reads 1230.
     */
    private void graduate(boolean vertLines) {
        int space = roundInteger((double) maxWidth / totalElements);
        int gradueY = maxHeight / 5;
        int r = left + (space / 2);
        int u = bottom - gradueY - 4;
        int grad = maxValue / 5;

        Paint paint = new Paint();
        paint.setColor(colorLineGraduate);
        // Dashes are 2 pixels on and 4 off.
        paint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));
        paint.setStrokeWidth(1);

        for(int i = 0; i < 5; i++) {
            canvas.drawLine(left, u, right, u, paint);
            drawText(func.formatDouble((grad * (i + 1))), marginLeft - graduateLeft, u, colorText, Paint.Align.RIGHT);
            u -= gradueY;
        }

        // Vertical lines pass through each slot center, matching the point positions.
        if(vertLines) {
            for (int i = 0; i < totalElements; i++) {
                canvas.drawLine(r, top, r, bottom, paint);
                r += space;
            }
        }

        // The solid axes are drawn last, so the grid does not cover them.
        drawLine(left, top, left, bottom, colorLine, 2);
        drawLine(left, bottom, right, bottom, colorLine, 2);
    }

    /**
     * Draws the pie in a square at the left whose side equals the plot height, then a legend to
     * its right. Each slice's angle is its amount's share of 360 degrees, and each start angle is
     * the running sum of the earlier sweeps.
     */
    private void drawChartPie() {

        Paint paintPie = new Paint();
        Paint paintLine = new Paint();
        Paint paintCircle = new Paint();

        int diameter = viewBottom - marginBottom - marginTop;
        // This works out to about a quarter of the diameter, half the pie's radius, and the disc
        // painted over the center turns the pie into a ring. A diameter of 800 gives 400 - 200 =
        // 200.
        int radius = (diameter / 2) - (diameter / 4);
        RectF rectf = new RectF(marginLeft, top, marginLeft + diameter, bottom);
        float totalSum = getTotal(amounts);
        float startAngle = 0;

        paintLine.setStrokeWidth(lineChartPie);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(gradientEnd);

        paintCircle.setAntiAlias(true);
        paintCircle.setColor(gradientEnd);

        for(int i = 0; i < totalElements; i++) {
            if(i > 0) startAngle = startAngle + getGrade(i-1, totalSum);
            float sweepAngle = getGrade(i, totalSum);

            paintPie.setColor(chartColors.get(i));
            // Each slice is filled and then outlined in the background end color, so neighbouring
            // slices stay distinct.
            canvas.drawArc(rectf, startAngle, sweepAngle, true, paintPie);
            canvas.drawArc(rectf, startAngle, sweepAngle, true, paintLine);
        }

        canvas.drawCircle(rectf.centerX(), rectf.centerY(), radius, paintCircle);

        String widerElement1 = getElementWider(labels1);
        String widerElement2 = getElementWider(labels2);

        // Legend rows are one text height plus 10 tall, with 6 pixels between them. The second
        // column starts after the widest name times 1.5, and the percent column after the widest
        // second-column text times 1.3.
        int squareSize = getTextHeight() + 10;

        int wTxt1 = (int) ((getTextWidth(widerElement1)) * 1.5);
        int wTxt2 = (int) ((getTextWidth(widerElement2)) * 1.3);

        int l = marginLeft + diameter + 25;
        int t = viewTop + marginTop;
        int r = l + squareSize;
        int b = t + squareSize;

        // The text baseline sits three quarters of the way down each square: with squareSize 30,
        // 30/4 is 7, so the baseline sits 21 below the row top.
        int yText = t + squareSize / 4 * 3;

        int c1 = l + squareSize + 6;
        int c2 = c1 + wTxt1;
        int c3 = c2 + wTxt2;

        double others = 0;
        double othersPercentage = 0;
        double percentage = 0;
        boolean itemsMissed = false;

        int interline = squareSize + 6;

        for(int i = 0; i < totalElements; i++) {

            // For example, amounts 300 and 100 over a total of 400 give 75 and 25 percent.
            percentage = (amounts.get(i) / totalSum) * 100;

            // Rows stop once the baseline reaches the bottom margin. Since yText stops growing
            // then, every later element is folded into the others row.
            if(yText < (viewBottom - marginBottom)) {
                paintPie.setColor(chartColors.get(i));
                canvas.drawRect(l, t, r, b, paintPie);
                drawText(labels1.get(i), c1, yText, colorText, Paint.Align.LEFT);
                drawText(labels2.get(i), c2, yText, colorText, Paint.Align.RIGHT);
                drawText(func.percentDouble(percentage), c3, yText, colorText, Paint.Align.RIGHT);
                yText += interline;
                t += interline;
                b += interline;
            }
            else {
                itemsMissed = true;
                others += amounts.get(i);
                othersPercentage += percentage;
            }
        }

        // The others row shows the summed amount formatted as a number, along with its summed
        // percentage.
        if(itemsMissed) {
            drawText(func.getstr(R.string.others), c1, yText, colorText, Paint.Align.LEFT);
            drawText(func.formatDouble(others), c2, yText, colorText, Paint.Align.RIGHT);
            drawText(func.percentDouble(othersPercentage), c3, yText, colorText, Paint.Align.RIGHT);
        }
    }

    /**
     * Returns the first string with the largest measured width, or an empty string for an empty
     * list. Strings of 20 characters or fewer get five digits appended, so the column width
     * reserved from them grows by the width of those digits.
     */
    private String getElementWider(List<String> list) {
        String str = "";
        List<Integer> listWiders = new ArrayList<>();
        for(int i = 0; i < list.size(); i++) {
            listWiders.add(getTextWidth(list.get(i)));
        }
        int widerTxt = listWiders.isEmpty() ? 0 : Collections.max(listWiders);
        int index = listWiders.indexOf(widerTxt);
        if(index > -1) {
            str = list.get(index);
            if(str.length() <= 20) str += "00000";
        }
        return str;
    }

    /**
     * Gives one element's share of 360 degrees, with its amount truncated to int first: 100 of a
     * 400 total gives 90.
     */
    private float getGrade(int item, float total) {
        return 360 * (getAmounts(item) / total);
    }

    /**
     * Sums the first totalElements entries. Each compound addition narrows the running sum back to
     * int, so every step drops its fraction: 0 + 2.7 gives 2, and then + 2.7 gives 4.
     */
    private int getTotal(List<Double> list) {
        int total_amount = 0;
        for(int i = 0; i < totalElements; i++) {
            total_amount += list.get(i);
        }
        return total_amount;
    }

    /**
     * Picks a run of consecutive palette colors for the current element count, starting at a
     * random offset below the palette size minus that count, so the run fits without wrapping.
     * Once the count reaches the 60-entry palette size, the random call fails and the offset is 0.
     * Any element at index 60 or later gets the first palette color.
     */
    private List<Integer> getListColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.argb(255, 255, 251, 156));
        colors.add(Color.argb(255, 255, 249, 116));
        colors.add(Color.argb(255, 255, 245, 0));
        colors.add(Color.argb(255, 248, 195, 0));
        colors.add(Color.argb(255, 231, 120, 68));
        colors.add(Color.argb(255, 205, 91, 39));
        colors.add(Color.argb(255, 218, 37, 29));
        colors.add(Color.argb(255, 199, 43, 40));
        colors.add(Color.argb(255, 167, 42, 40));
        colors.add(Color.argb(255, 132, 41, 41));
        colors.add(Color.argb(255, 193, 41, 77));
        colors.add(Color.argb(255, 221, 19, 123));
        colors.add(Color.argb(255, 227, 85, 106));
        colors.add(Color.argb(255, 239, 155, 160));
        colors.add(Color.argb(255, 247, 197, 180));
        colors.add(Color.argb(255, 186, 143, 186));
        colors.add(Color.argb(255, 145, 104, 161));
        colors.add(Color.argb(255, 144, 130, 120));
        colors.add(Color.argb(255, 122, 64, 118));
        colors.add(Color.argb(255, 95, 58, 116));
        colors.add(Color.argb(255, 28, 68, 97));
        colors.add(Color.argb(255, 19, 96, 138));
        colors.add(Color.argb(255, 0, 125, 182));
        colors.add(Color.argb(255, 0, 147, 221));
        colors.add(Color.argb(255, 118, 175, 201));
        colors.add(Color.argb(255, 159, 200, 218));
        colors.add(Color.argb(255, 115, 190, 142));
        colors.add(Color.argb(255, 74, 168, 94));
        colors.add(Color.argb(255, 0, 125, 65));
        colors.add(Color.argb(255, 6, 101, 58));
        colors.add(Color.argb(255, 255, 153, 255));
        colors.add(Color.argb(255, 255, 153, 204));
        colors.add(Color.argb(255, 255, 153, 153));
        colors.add(Color.argb(255, 255, 153, 102));
        colors.add(Color.argb(255, 255, 153, 0));
        colors.add(Color.argb(255, 204, 153, 255));
        colors.add(Color.argb(255, 204, 153, 204));
        colors.add(Color.argb(255, 204, 153, 153));
        colors.add(Color.argb(255, 204, 153, 102));
        colors.add(Color.argb(255, 204, 153, 0));
        colors.add(Color.argb(255, 204, 255, 255));
        colors.add(Color.argb(255, 204, 255, 204));
        colors.add(Color.argb(255, 204, 255, 102));
        colors.add(Color.argb(255, 204, 255, 0));
        colors.add(Color.argb(255, 204, 204, 255));
        colors.add(Color.argb(255, 204, 204, 204));
        colors.add(Color.argb(255, 204, 204, 153));
        colors.add(Color.argb(255, 204, 204, 102));
        colors.add(Color.argb(255, 255, 51, 51));
        colors.add(Color.argb(255, 255, 0, 255));
        colors.add(Color.argb(255, 51, 255, 255));
        colors.add(Color.argb(255, 51, 255, 204));
        colors.add(Color.argb(255, 51, 255, 102));
        colors.add(Color.argb(255, 51, 204, 255));
        colors.add(Color.argb(255, 51, 204, 102));
        colors.add(Color.argb(255, 51, 153, 255));
        colors.add(Color.argb(255, 51, 153, 153));
        colors.add(Color.argb(255, 51, 153, 0));
        colors.add(Color.argb(255, 51, 102, 255));
        colors.add(Color.argb(255, 51, 102, 204));

        int rnd = getRandomNumber(colors.size(), totalElements);

        ArrayList<Integer> listColors = new ArrayList<>();

        for (int i = 0; i < totalElements; i++) {
            if (i >= colors.size()) {
                rnd = 0;
                listColors.add(colors.get(rnd));
            } else {
                listColors.add(colors.get(rnd));
                rnd++;
            }
        }
        return listColors;
    }

    /**
     * Returns a value from 0 up to, but not including, max - min. A bound of 0 or less makes
     * nextInt throw IllegalArgumentException, which is printed and turned into 0.
     */
    private int getRandomNumber(int max, int min) {
        Random rnd = new Random();
        int r = 0;
        try {
            r = rnd.nextInt(max - min);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * A vertical gradient over the view height, mirrored wherever it is painted beyond it.
     */
    private LinearGradient gradient(int ci, int cf) {
        return new LinearGradient(0, 0, 0, getHeight(), ci, cf, Shader.TileMode.MIRROR);
    }

    /**
     * The outer circle in c1, with a c2 circle 2 pixels smaller on top, leaves a 2-pixel ring in
     * c1.
     */
    private void drawCircle(float x, float y, float radius, int c1, int c2) {
        paint.setStrokeWidth(0);
        paint.setColor(c1);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(c2);
        canvas.drawCircle(x, y, (radius-2), paint);
    }
    
    /**
     * The c2 fill is inset by lineRectangle on each side, leaving a border of that width in c1.
     * Translucent fills blend with the c1 beneath them.
     */
    private void drawRectangle(float l, float t, float r, float b, int c1, int c2) {
        paint.setStrokeWidth(0);
        paint.setColor(c1);
        canvas.drawRect(l, t, r, b, paint);
        paint.setColor(c2);
        canvas.drawRect((l + lineRectangle), (t + lineRectangle), (r - lineRectangle), (b - lineRectangle), paint);
    }

    private void drawLine(float x1, float y1, float x2, float y2, int color, int width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
    
    /**
     * Resets every text setting on each call, since the same paint also serves measurement.
     */
    private void drawText(String str, int x, int y, int color,  Paint.Align align) {
        paintText.setAntiAlias(true);
        paintText.setTextAlign(align);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(color);
        canvas.drawText(str, x, y, paintText);
    }

    /**
     * Measures with paintText's current size and scale, so callers depend on an earlier drawText
     * having set them.
     */
    private int getTextWidth(String str) {
        Rect rect = new Rect();
        paintText.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }
    /**
     * Uses the bounds of "0" as a line height and adds 3 pixels of spacing.
     */
    private int getTextHeight() {
        String str = "0";
        Rect rect = new Rect();
        paintText.getTextBounds(str, 0, str.length(), rect);
        return rect.height()+3;
    }

    /**
     * Stacks three centered lines at the top of the canvas: the chart title at the given size,
     * then the current account and the app name at a third of that size. Each baseline sits below
     * the previous one by its own height plus a gap. The launcher icon is drawn in the top-left
     * corner, from 5 pixels out to the title text's height.
     */
    private void drawTitle(int textSize, int color) {

        Rect rect = new Rect();

        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSize);
        paintTitle.setColor(color);
        paintTitle.setTextScaleX(0.6f);

        paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), rect);
        int h = rect.height();
        int w = rect.width();
        int xText = (viewWidth / 2) - (w / 2);
        int yText = viewTop + h - 5;
        canvas.drawText(titleGraph, xText, yText, paintTitle);

        Drawable d = getResources().getDrawable(R.mipmap.ic_launcher);
        d.setBounds(5,5, h, h);
        d.draw(canvas);

        String account = func.getCurrentAccount();

        // The same paint and Rect are reused, so the size and scale must be reset before each
        // measurement.
        paintTitle.setTextSize(textSize / 3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(account, 0 , account.length(), rect);
        h = rect.height();
        w = rect.width();
        xText = (viewWidth / 2) - (w / 2);
        yText = viewTop + yText + h + 22;
        canvas.drawText(account, xText, yText, paintTitle);

        String app = func.getstr(R.string.app_name);
        paintTitle.setTextSize(textSize / 3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(app, 0, app.length(), rect);
        h = rect.height();
        w = rect.width();
        xText = (viewWidth / 2) - (w / 2);
        yText = viewTop + yText + h + 7;
        canvas.drawText(app, xText, yText, paintTitle);
    }

    /**
     * Rounds half up by reading the first decimal digit from the number's text: 123.6 gives 124,
     * and 123.45 gives 123. An infinite quotient, as from dividing by zero elements, has no point
     * and casts to Integer.MAX_VALUE; the chart loops then run zero times.
     */
    private int roundInteger(double value) {
        String strText = String.valueOf(value);
        int indexPoint = strText.indexOf(".");
        int intValue = (int) value;
        if (indexPoint > -1) {
            int decimal = 0;
            try {
                decimal = Integer.parseInt(strText.substring((indexPoint + 1), (indexPoint + 2)));
            } catch (NumberFormatException e) {
                // non-numeric first decimal: keep the truncated value
            }
            if (decimal >= 5) {
                intValue++;
            }
        }
        return intValue;
    }

    /**
     * Rounds the bar chart's top value to a coarse scale based on its first two digits. The first
     * digit goes up by one when the second is above 5. The second digit becomes 5 when below 5, or
     * 0 when above, and the rest become 0. So 1234 gives 1500, 1780 gives 2000 and 9800 gives
     * 10000. A second digit of 5 with more after it counts as above 5, so 1550 gives 2000. A
     * single digit, including 0, gives 10.
     */
    private int roundUp(int value) {

        String strText = String.valueOf(value);
        // Turning a second digit of 5 into 6 routes it through the above-5 branch below.
        if (strText.length() > 2 && strText.charAt(1) == '5' && Integer.parseInt(strText.substring(2)) > 0) {
            strText = strText.charAt(0) + "6" + strText.substring(2);
        }
        String strValue = "";
        int i = 0;

        // Builds the result digit by digit, so it keeps the input's digit count unless the first
        // digit rolls over to 10.
        do {
            int digit = Integer.parseInt(strText.substring(i, (i + 1)));
            if (i == 1) {
                if (digit < 5) digit = 5;
                else if (digit > 5) digit = 0;
            } else {
                if (i == 0) {
                    if (strText.length() >= 2) {
                        digit = Integer.parseInt(strText.substring(1, 2)) > 5 ? digit + 1 : digit;
                    } else if (strText.length() == 1) {
                        // A single-digit value becomes "10" here, and the loop ends after this one
                        // digit.
                        digit = 10;
                    }
                } else {
                    digit = 0;
                }
            }
            strValue += String.valueOf(digit);

            i++;
        } while (i < strText.length());

        return Integer.parseInt(strValue);
    }

    /**
     * Replaces the display size taken in the constructor with the view's own size, which then
     * drives title centering and the pan limits.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(viewWidth, viewHeight, oldw, oldh);
    }
    
    /**
     * Values are truncated toward zero, so 12.9 plots as 12.
     */
    private int getIncomes(int item) {
        return (int) (double) incomes.get(item);
    }
    private int getExpenses(int item) {
        return (int) (double) expenses.get(item);
    }
    private int getAmounts(int item) {
        return (int) (double) amounts.get(item);
    }
}
