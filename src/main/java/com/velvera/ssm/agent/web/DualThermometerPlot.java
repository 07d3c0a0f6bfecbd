/*
 * Extends JFreeChart's ThermometerPlot with two extras drawn after the normal plot: a Fahrenheit
 * scale to the right of the column, and a text that replaces the value in the bulb. The right axis
 * exists only after setRightAxisRange has been called, and draw skips it until then. The text is
 * drawn only while it is non-null.
 */
package com.velvera.ssm.agent.web;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.ui.RectangleEdge;

/**
 * A thermometer with a second axis on its right in degrees Fahrenheit, and an optional text shown in place of the
 * reading (for sensors that report a level rather than a number).
 */
public class DualThermometerPlot extends ThermometerPlot {

    private static final long serialVersionUID = 1L;

    private String mThermalText;

    private NumberAxis mRightAxis;

    public void setThermalText(String aThermalText) {
        mThermalText = aThermalText;
        // A non-null text hides the plot's own value (NONE) so the two do not overlap; setting
        // null brings the value back into the bulb.
        setValueLocation(aThermalText == null ? BULB : NONE);
    }

    /**
     * Sets the right axis to the Fahrenheit range of the current (Celsius) range.
     */
    public void setRightAxisRange() {
        // Moves the plot's own Celsius axis to the left, leaving the right side free for the
        // Fahrenheit axis.
        setAxisLocation(LEFT);
        mRightAxis = new NumberAxis();
        // Converts both bounds with F = C * 9 / 5 + 32, so 0..100 becomes 32..212. The range is
        // copied only once, so call this again after the bounds change.
        mRightAxis.setRange(getLowerBound() * 9 / 5 + 32, getUpperBound() * 9 / 5 + 32);
        mRightAxis.setTickLabelFont(getRangeAxis().getTickLabelFont());
    }

    @Override
    public void draw(Graphics2D aG2, Rectangle2D aArea, Point2D aAnchor, PlotState aParentState, PlotRenderingInfo aInfo) {
        super.draw(aG2, aArea, aAnchor, aParentState, aInfo);
        // Works on a copy so that trimming the insets leaves the caller's rectangle unchanged.
        Rectangle2D inner = new Rectangle2D.Double(aArea.getX(), aArea.getY(), aArea.getWidth(), aArea.getHeight());
        getInsets().trim(inner);
        if (mRightAxis != null) {
            // The axis starts just right of the column: centre, plus column radius, plus gap.
            double column = inner.getCenterX() + getColumnRadius() + getGap();
            // The vertical span leaves out the bulb and a gap at each end; the width is a fixed
            // 10.
            Rectangle2D axisArea = new Rectangle2D.Double(column, inner.getMinY() + getBulbRadius() / 2.0 + getGap(),
                    10, inner.getHeight() - getBulbDiameter() - getGap() * 2);
            mRightAxis.draw(aG2, column, aArea, axisArea, RectangleEdge.RIGHT, null);
        }
        if (mThermalText != null) {
            aG2.setFont(getValueFont());
            aG2.setPaint(getValuePaint());
            int width = aG2.getFontMetrics().stringWidth(mThermalText);
            // Centres the text horizontally and puts its baseline half an ascent below the bulb
            // centre, so the text sits roughly in the middle of the bulb.
            aG2.drawString(mThermalText, (float) (inner.getCenterX() - width / 2.0),
                    (float) (inner.getMaxY() - getBulbRadius() + aG2.getFontMetrics().getAscent() / 2.0));
        }
    }
}
