/*
 * Shared base view for the bar and line charts: setters store settings, and both onDraw and
 * onTouchEvent call prepare to lay out the content area and y range before subclasses place x
 * indices, hit-test taps and draw bars or lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Stand-in replacement for the chart library: what the bar and line charts share. It keeps the
 * data, axes, limit lines and highlights it is given and draws them plainly, scaled to the left
 * axis. With touch and highlight on, a tap that lands on an entry selects it and tells the
 * listener; any other tap clears the selection. There is no zoom or scaling, and the settings of
 * what it does not draw (grid lines, shadows, value labels) are ignored.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    /**
     * Nothing here reads the right axis, so its settings have no effect, unlike the library, which
     * draws a right axis with labels by default.
     */
    private YAxis axisRight = new YAxis();
    private Legend legend = new Legend();
    protected Highlight[] highlights;
    private OnChartValueSelectedListener listener;

    private boolean touchEnabled = true;
    private boolean highlightEnabled = true;
    protected boolean highlightIndicatorEnabled = true;
    private boolean drawGridBackground = true;
    /**
     * Both texts default to empty here, unlike the library, which shows its own no-data message
     * and a default description unless they are changed.
     */
    private String noDataText = "";
    private String description = "";

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the data is drawn, and the y range it shows; set by prepare.
     */
    protected final RectF content = new RectF();
    private float yMin;
    private float yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        this.highlightIndicatorEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Highlights these values (null clears them) and redraws.
     */
    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
        invalidate();
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex, int stackIndex) {
        if (highlights == null)
            return false;
        for (Highlight h : highlights) {
            if (h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex && h.getStackIndex() == stackIndex)
                return true;
        }
        return false;
    }

    /**
     * Pixel x of an x index.
     */
    protected abstract float xPx(int xIndex);

    /**
     * The value under a tap inside the content area, or null.
     */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract void drawData(Canvas canvas);

    /**
     * Pixel y of a value on the left axis.
     */
    protected float yPx(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    protected Entry getEntry(int dataSetIndex, int xIndex) {
        for (Entry e : data.getDataSetByIndex(dataSetIndex).getYVals()) {
            if (e.getXIndex() == xIndex)
                return e;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null)
            return super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP && highlightEnabled) {
            prepare();
            Highlight h = content.contains(event.getX(), event.getY())
                    ? getHighlightByTouchPoint(event.getX(), event.getY()) : null;
            Entry e = (h == null) ? null : getEntry(h.getDataSetIndex(), h.getXIndex());
            if (e == null) {
                highlightValues(null);
                if (listener != null)
                    listener.onNothingSelected();
            } else {
                // Tapping the entry that is already highlighted selects it again here, unlike the
                // library, where a second tap on the same value clears the highlight.
                highlightValues(new Highlight[]{h});
                if (listener != null)
                    listener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        if (data == null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        prepare();
        if (content.width() <= 0 || content.height() <= 0)
            return;

        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled())
            drawLimitLines(canvas, density);
        drawData(canvas);
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled())
            drawLimitLines(canvas, density);
        drawXAxis(canvas);

        if (description.length() != 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, content.bottom - paint.descent(), paint);
        }
    }

    /**
     * Places the content area inside the view (above the x labels) and works out the y range.
     */
    private void prepare() {
        float density = getResources().getDisplayMetrics().density;
        float labels = xAxis.isDrawLabelsEnabled() ? 10 * density * 1.5f : 0;
        content.set(getPaddingLeft() + 8 * density, getPaddingTop() + 8 * density,
                getWidth() - getPaddingRight() - 8 * density, getHeight() - getPaddingBottom() - 4 * density - labels);
        calcYRange();
    }

    /**
     * The left axis range: its maximum, else the data's highest value plus a tenth; 0 while it
     * starts at zero, else its minimum, else the data's lowest value.
     */
    private void calcYRange() {
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        if (dataMax < dataMin) {
            dataMin = 0;
            dataMax = 0;
        }

        if (axisLeft.isStartAtZeroEnabled())
            yMin = 0;
        else
            yMin = Float.isNaN(axisLeft.getAxisMinValue()) ? dataMin : axisLeft.getAxisMinValue();

        if (!Float.isNaN(axisLeft.getAxisMaxValue()))
            yMax = axisLeft.getAxisMaxValue();
        else
            yMax = dataMax + Math.abs(dataMax - yMin) * 0.1f;
        if (yMax <= yMin)
            yMax = yMin + 1;
    }

    private void drawLimitLines(Canvas canvas, float density) {
        List<LimitLine> lines = axisLeft.getLimitLines();
        for (LimitLine line : lines) {
            float y = yPx(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            paint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(content.left, y, content.right, y, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), content.left + 2 * density, y - 2 * density, paint);
        }
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawXAxis(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStrokeWidth(1);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        List<String> xVals = data.getXVals();
        if (!xAxis.isDrawLabelsEnabled() || xVals.isEmpty())
            return;

        // Skip labels so that each keeps its width plus the set number of characters free.
        float widest = 0;
        for (String label : xVals)
            widest = Math.max(widest, paint.measureText(label));
        float needed = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("0");
        float spacing = (xVals.size() > 1) ? xPx(1) - xPx(0) : needed;
        int step = Math.max(1, (int) Math.ceil(needed / spacing));

        for (int i = 0; i < xVals.size(); i += step)
            canvas.drawText(xVals.get(i), xPx(i), content.bottom + paint.getTextSize() * 1.2f, paint);
    }
}
