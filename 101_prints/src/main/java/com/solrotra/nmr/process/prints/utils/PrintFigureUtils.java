package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.figures.PrintGridLayer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

/**
 * Static helpers that paint print grids and axis ticks, with pixel lengths scaled by the zoom-in
 * ratio of PrintResolutionRatio.
 */
public class PrintFigureUtils {

    /**
     * paint grid
     *
     * @param graphics
     *            Graphics
     * @param vInterval
     *            vertical interval
     * @param xAxis
     *            xAxis
     * @param xUnit
     *            xUnit
     * @param offsetY
     *            offset Y
     */
    public static void paintGrid( Graphics graphics, IFigure figure, float vInterval, Map<String, Float> xAxis, String xUnit, int offsetY ) {

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintGrid start" );

        // A zero vInterval would leave both grid rows on the baseline, and the row loop below
        // would never end.
        if ( vInterval == 0 || xAxis == null || xUnit == null ) {
            NmrDPLog.proLogger().warn( "vInterval or xAxis or xUnit is null." );
            return;
        }

        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        vInterval *= zoominratio;
        // The compound assignment truncates the scaled offset back to int. For example, 5 at ratio
        // 1.5 gives 7.
        offsetY *= zoominratio;

        // The figure must be a PrintGridLayer whose helper holds "span" and "scale".
        Map<String, Float> coorHelper = ( (PrintGridLayer)figure ).getCoorHelper();
        float span = (float)( coorHelper.get( "span" ) * zoominratio );
        Rectangle bounds = figure.getBounds();

        // draw horizontal grid lines
        graphics.getLineStyle();
        graphics.setLineStyle( Graphics.LINE_DOT );
        graphics.setLineWidth( (int)( 1 * zoominratio ) );

        // Y of the zero line: span is kept as a margin at top and bottom, and scale places the
        // line within the rest. Example: y 0, height 200, span 10, scale 0.5 and offset 0 give 10
        // + 180 * 0.5 = 100.
        int baseliney = Math.round( bounds.y + span + offsetY + ( bounds.height - 2 * span ) * coorHelper.get( "scale" ) );

        int right = bounds.x + bounds.width;
        int bottom = bounds.y + bounds.height;

        int aboveY = baseliney;
        int belowY = baseliney;
        int i = 0;

        // Rows move outward from the baseline in both directions until both leave the bounds. The
        // test uses the previous pass's values, so one more pass runs before the loop stops.
        while ( aboveY >= bounds.y || belowY <= bottom ) {

            aboveY = Math.round( baseliney - vInterval * i );
            belowY = Math.round( baseliney + vInterval * i );
            i++;

            if ( aboveY >= bounds.y ) {
                graphics.drawLine( bounds.x, aboveY, right, aboveY );
            }

            // On the first pass both rows sit on the baseline, so skipping the lower one draws it
            // only once.
            if ( i != 1 && belowY <= bottom ) {
                graphics.drawLine( bounds.x, belowY, right, belowY );
            }

        }

        // draw vertical grid lines
        float gap = (float)( xAxis.get( "gap" ) * zoominratio );
        float count = xAxis.get( "count" );
        // calculate x position
        float minPosition = (float)( xAxis.get( "minPosition" ) * zoominratio );

        // if x Unit is index from right to left
        if ( SpecXUnit.isIndex( xUnit ) ) {

            float minAbsPos = minPosition + bounds.x;
            // First column index at or just left of the left edge. Example: minPosition -25 and
            // gap 10 give j 2 and a first line at bounds.x - 5. gap must be positive for this loop
            // to advance.
            int j = (int)( -minPosition / gap );
            while ( minAbsPos + j * gap < bounds.width + bounds.x ) {
                int pX = Math.round( minAbsPos + j * gap );
                graphics.drawLine( pX, bounds.y, pX, bottom );
                j++;
            }

        } else {

            // Here the lines are anchored at the tick with the highest value, at the left.
            // Example: width 300, minPosition 20, gap 50 and count 5 give an offset of 80, j -1,
            // and a first line 30 pixels in from the left.
            float maxPosOffset = bounds.width - minPosition - gap * ( count - 1 );
            float maxPosition = bounds.x + maxPosOffset;
            int j = (int)-( maxPosOffset / gap );

            while ( maxPosition + j * gap < bounds.x + bounds.width ) {
                int pX = Math.round( maxPosition + j * gap );
                graphics.drawLine( pX, bounds.y, pX, bottom );
                j++;
            }

        }

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintGrid end" );
    }

    /**
     * paint horizontal axis
     *
     * @param graphics
     *            Graphics
     * @param bounds
     *            bounds of area
     * @param unitBounds
     *            bounds of unit area
     * @param offset
     *            offset of area
     * @param orient
     *            orient of area
     * @param axis
     *            axis information
     * @param font
     *            font
     */
    public static void paintHorizontalAxis( Graphics graphics, Rectangle bounds, Rectangle unitBounds, int offset, LayoutOrient orient, Map<String, Float> axis, Font font,
        boolean isIndex ) {

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintHorizontalAxis start" );

        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

        // A horizontal axis does not need span or scale.
        if ( !canPaint( graphics, bounds, orient, axis, false ) ) {
            return;
        }

        // getFirstScale also draws the axis base line, so the line is drawn before any tick.
        Map<String, Integer> ys = PrintFigureUtils.getFirstScale( graphics, bounds, orient, font );

        float startValue = axis.get( "min" );
        // Positions and gap here scale by the whole part of the ratio only, so a ratio of 1.5 acts
        // as 1.
        float minPosition = axis.get( "minPosition" ) * (int)zoominratio;
        float factor = axis.get( "factor" );
        float gap = axis.get( "gap" ) * (int)zoominratio;
        float count = axis.get( "count" );
        float littleCount = axis.get( "count_little" );

        // paint horizontal axis
        int startIndex = 0;
        float startPosition = 0f;
        // if x Unit is index from right to left
        if ( isIndex ) {
            startPosition = bounds.x + minPosition;
            // Index of the major tick nearest the left edge once the axis is shifted by offset.
            startIndex = Math.round( ( -1 * ( offset * (int)zoominratio + minPosition ) * 1f / gap ) );
            PrintFigureUtils.paintHorizontalAxis(
                graphics,
                bounds,
                unitBounds,
                offset * (int)zoominratio,
                startIndex,
                startPosition,
                startValue,
                factor,
                gap,
                (int)littleCount,
                ys,
                font,
                isIndex );
        } else {
            // Values fall from left to right, so drawing starts from the largest one. Example: min
            // 0, count 5 and factor 2 give 8.
            startValue += ( count - 1 ) * factor;
            float maxPosOffset = bounds.width - minPosition - gap * ( count - 1 );
            startPosition = bounds.x + maxPosOffset;
            startIndex = Math.round( ( -1 * ( offset * (int)zoominratio + maxPosOffset ) * 1f / gap ) );
            PrintFigureUtils.paintHorizontalAxis(
                graphics,
                bounds,
                unitBounds,
                offset * (int)zoominratio,
                startIndex,
                startPosition,
                startValue,
                factor,
                gap,
                (int)littleCount,
                ys,
                font,
                isIndex );
        }

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintHorizontalAxis end" );
    }

    /**
     * paint horizontal axis
     *
     * @param graphics
     *            Graphics
     * @param bounds
     *            bounds of area
     * @param unitBounds
     *            bounds of unit area
     * @param offset
     *            offset of area
     * @param startIndex
     *            start index
     * @param startPosition
     *            start position
     * @param startValue
     *            start value
     * @param factor
     *            factor
     * @param gap
     *            gap
     * @param littleCount
     *            little count
     * @param ys
     *            ys
     * @param font
     *            font
     */
    private static void paintHorizontalAxis( Graphics graphics, Rectangle bounds, Rectangle unitBounds, int offset, int startIndex, float startPosition,
        float startValue, float factor, float gap, int littleCount, Map<String, Integer> ys, Font font, boolean isIndex ) {

        // Spacing of the minor ticks between two major ticks.
        float little = gap / littleCount;

        int j = startIndex;
        int pX = 0;
        // One pass per major tick, until a tick passes the right edge.
        while ( startPosition + offset + j * gap <= bounds.getBottomRight().x ) {

            pX = Math.round( startPosition + offset + j * gap );

            // Index 0 is the major tick; the others are minor ticks to its right.
            for ( int i = 0; i < littleCount; i++ ) {
                if ( i == 0 ) {
                    graphics.drawLine( pX, ys.get( start ), pX, ys.get( end ) );
                } else {
                    int littleX = Math.round( pX + little * i );
                    graphics.drawLine( littleX, ys.get( littleStart ), littleX, ys.get( littleEnd ) );
                }
            }

            // for name text out of bounds, donot input it.
            float value = 0.0f;
            // if x Unit is index from right to left
            if ( isIndex ) {
                // Index values grow to the right; values in other units shrink.
                value = startValue + j * factor;
            } else {
                value = startValue - j * factor;
            }

            String valueText = PrintFigureUtils.getFormatDecimal( value, factor );
            int textWidth = SWTUtil.convertWidthInCharsToPixels( font, valueText.length() );

            // TextLayout holds native resources, so it is disposed in finally on every pass.
            TextLayout bLayout = new TextLayout( Display.getCurrent() );
            try {

                bLayout.setText( valueText );
                bLayout.setFont( font );

                /*
                 * Ratio, the position x represents symbols'(is not string)
                 * center, so the left and right of text-layout cannot exceed
                 * the left and right of area respectively. By the way, set the
                 * number which is 3 to let the width of area and the text
                 * not tangent.
                 */
                int textLeftX = (int)Math.floor( pX - textWidth / 2 );
                int textRightX = (int)Math.ceil( pX + textWidth / 2 );
                // A label that would cross the left edge or come within 3 pixels of the unit area
                // is dropped, but its tick stays.
                if ( textLeftX < bounds.x || textRightX > unitBounds.x - 3 ) {

                    // A continue inside the try still runs finally, so the layouts of dropped
                    // labels are disposed too.
                    j++;
                    continue;

                }

                graphics.drawTextLayout( bLayout, textLeftX, ys.get( textStart ) );

            } finally {

                bLayout.dispose();

            }

            j++;
        }

        // paint little scales before the first scale
        int i = 1;
        // Minor ticks to the left of the first major tick, kept inside the left edge.
        pX = Math.round( startPosition + offset + startIndex * gap );
        if ( pX <= bounds.x ) {
            return;
        }

        while ( i < littleCount ) {

            int x = Math.round( pX - i * little );

            if ( x > bounds.x ) {
                graphics.drawLine( x, ys.get( littleStart ), x, ys.get( littleEnd ) );
            }

            i++;

        }

    }

    /**
     * paint vertical axis
     *
     * @param graphics
     *            Graphics
     * @param bounds
     *            bounds
     * @param offset
     *            offset
     * @param orient
     *            orient
     * @param axis
     *            axis
     * @param font
     *            font
     */
    public static void paintVerticalAxis( Graphics graphics, Rectangle bounds, int offset, LayoutOrient orient, Map<String, Float> axis, Font font ) {

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintVerticalAxis start" );

        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

        // A vertical axis also needs span and scale to place its zero line.
        if ( !canPaint( graphics, bounds, orient, axis, true ) ) {
            return;
        }

        Map<String, Integer> xs = PrintFigureUtils.getFirstScale( graphics, bounds, orient, font );

        // Text hugs the axis: right-aligned on the left side, left-aligned on the right.
        int alignment = LayoutOrient.LEFT == orient ? SWT.RIGHT : SWT.LEFT;

        float span = axis.get( "span" );
        float interval = axis.get( "gap" );
        float littleCount = axis.get( "count_little" );
        // Minor spacing scales by the whole part of the ratio only.
        float little = interval / littleCount * (int)zoominratio;

        // Y of the zero value, placed the same way as the baseline in paintGrid.
        int centerY = Math.round(
            bounds.y +
                ( bounds.height - 2 * span * (int)zoominratio ) * axis.get( "scale" ) +
                offset * (int)zoominratio +
                span * (int)zoominratio );
        int bottom = bounds.getBottomLeft().y;

        // draw vertical text
        TextLayout layout = new TextLayout( Display.getCurrent() );
        try {

            layout.setText( "0" );
            layout.setAlignment( alignment );
            // Leaves room for the 8-pixel major tick and a 3-pixel gap.
            layout.setWidth( bounds.width - 8 - 3 );
            layout.setFont( font );

            int aboveY = centerY;
            int belowY = centerY;
            float axisFactor = axis.get( "factor" );
            int textHeight = SWTUtil.convertHeightInCharsToPixels( font, 1 );
            int i = 0;
            // Ticks go outward from zero in both directions until both sides leave the bounds.
            // Labels above zero are positive; labels below get a minus sign.
            while ( aboveY >= bounds.y || belowY <= bottom ) {

                aboveY = Math.round( centerY - interval * (int)zoominratio * i );
                belowY = Math.round( centerY + interval * (int)zoominratio * i );
                float value = i * axisFactor;
                String valueText = PrintFigureUtils.getFormatDecimal( value, axisFactor );

                if ( aboveY >= bounds.y ) {
                    // paint top little scales
                    for ( int j = 0; j < littleCount * (int)zoominratio; j++ ) {
                        if ( j == 0 ) {
                            graphics.drawLine( xs.get( start ), aboveY, xs.get( end ), aboveY );
                        } else {
                            int littleY = Math.round( aboveY - j * little );
                            graphics.drawLine( xs.get( littleStart ), littleY, xs.get( littleEnd ), littleY );
                        }
                    }

                    // paint top text
                    layout.setText( valueText );

                    // If the upper limit of the text of y in bottom small
                    // tag is greater
                    // than the top limit of the area, use the original point
                    // y as the upper limit of the text of y in bottom small
                    // tag.
                    int textY = aboveY - textHeight / 2;
                    // Keeps the label from starting above the area; it then hangs below its tick.
                    textY = textY < bounds.y ? aboveY : textY;
                    graphics.drawTextLayout( layout, xs.get( textStart ), textY );
                }

                // add "-" in front of text
                valueText = "-" + valueText;
                if ( belowY <= bottom ) {
                    // paint bottom little scales
                    for ( int j = 0; j < littleCount * (int)zoominratio; j++ ) {
                        // center scale already painted
                        if ( j == 0 && i != 0 ) {
                            graphics.drawLine( xs.get( start ), belowY, xs.get( end ), belowY );
                        } else {
                            int littleY = Math.round( belowY + j * little );
                            graphics.drawLine( xs.get( littleStart ), littleY, xs.get( littleEnd ), littleY );
                        }
                    }

                    // paint bottom text
                    // Vertical center of point (-1)*(axisStart +
                    // i*gap*zoominratio)
                    // can't overtake bottom boundary.
                    if ( i != 0 ) {
                        layout.setText( valueText );

                        // If the lower limit of the text of y in bottom small
                        // tag is greater
                        // than the bottom limit of the area, use the original
                        // point y as the lower limit of the text of y in
                        // bottom small tag.
                        int textY = belowY - textHeight / 2;
                        // Near the bottom edge the label moves wholly above its tick instead of
                        // centering on it.
                        if ( belowY + textHeight / 2 > bottom ) {
                            textY = belowY - textHeight;
                        }

                        graphics.drawTextLayout( layout, xs.get( textStart ), textY );
                    }
                }

                i++;
            }

        } finally {
            layout.dispose();
        }

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintVerticalAxis end" );
    }

    /**
     * paint the grid of spec2d's vertical axis.
     *
     * @param graphics
     *            graphics context
     * @param bounds
     *            area's bounds
     * @param offset
     *            area's offset
     * @param orient
     *            area's orient
     * @param axis
     *            vertical axis' properties
     * @param font
     *            text font
     * @param isIndex
     *            true is index， false is real ppm.
     */
    public static void paintSpec2DVerticalAxis( Graphics graphics, Rectangle bounds, Rectangle unitBounds, int offset, LayoutOrient orient, Map<String, Float> axis,
        Font font, boolean isIndex, boolean isDosy ) {

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintSpec2DVerticalAxis start" );

        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

        // Only the horizontal keys are required here.
        if ( !canPaint( graphics, bounds, orient, axis, false ) ) {
            return;
        }

        Map<String, Integer> xs = PrintFigureUtils.getFirstScale( graphics, bounds, orient, font );

        int alignment = LayoutOrient.LEFT == orient ? SWT.RIGHT : SWT.LEFT;

        float gap = axis.get( "gap" );
        // Lengths here scale as (int)(value * ratio), which truncates the product rather than the
        // ratio.
        float startPosition = (int)( axis.get( "minPosition" ) * zoominratio );
        float factor = axis.get( "factor" );
        float startValue = axis.get( "min" );
        float littleCount = axis.get( "count_little" );
        float little = (int)( gap / littleCount * zoominratio );
        int startIndex = Math.round( -1 * offset / gap );
        // Index units grow upward, so the highest value is anchored maxPosOffset below the top and
        // values fall going down. Other units rise going down.
        if ( isIndex ) {
            float count = axis.get( "count" );
            float maxPosOffset = bounds.height - startPosition - ( count - 1 ) * (int)( gap * zoominratio );
            // Index of the major tick nearest the top edge once the axis is shifted by offset.
            startIndex = Math.round( -1 * ( (int)( offset * zoominratio ) + maxPosOffset ) / (int)( gap * zoominratio ) );
            startPosition = maxPosOffset;
            startValue += ( axis.get( "count" ) - 1 ) * factor;
        }

        int i = startIndex;
        int pY = 0;
        // One pass per major tick while it stays above the bottom edge; minor ticks go below each
        // one.
        while ( bounds.y + startPosition + (int)( offset * zoominratio ) + i * (int)( gap * zoominratio ) < bounds.y + bounds.height ) {

            pY = Math.round( bounds.y + startPosition + (int)( offset * zoominratio ) + i * (int)( gap * zoominratio ) );

            // paint little scales
            for ( int j = 0; j < littleCount; j++ ) {
                if ( j == 0 ) {
                    graphics.drawLine( xs.get( start ), pY, xs.get( end ), pY );
                } else {
                    int littleY = Math.round( pY + little * j );
                    graphics.drawLine( xs.get( littleStart ), littleY, xs.get( littleEnd ), littleY );
                }
            }

            // paint little text value
            float value = 0.0f;
            if ( isIndex ) {
                value = startValue - i * factor;
            } else {
                value = startValue + i * factor;
            }

            String valueText = PrintFigureUtils.getFormatDecimal( value, factor );
            TextLayout bLayout = new TextLayout( Display.getCurrent() );
            try {
                bLayout.setText( valueText );
                bLayout.setAlignment( alignment );
                bLayout.setWidth( bounds.width - (int)( 11 * zoominratio ) );
                bLayout.setFont( font );

                int textTopY = pY - SWTUtil.convertHeightInCharsToPixels( font, 1 ) / 2;

                // If the upper limit of the text of y in the left small tag
                // is greater than the top limit of the area, use the original
                // point y as the upper limit of the text of y in left small
                // tag.
                textTopY = textTopY < bounds.y ? pY : textTopY;
                // A label whose bottom reaches the unit area is dropped unless isDosy is set.
                int textBottomY = textTopY + SWTUtil.convertHeightInCharsToPixels( font, 1 );

                // dosy means the dosy spec will show unit, so no need to clip
                // text.
                if ( isDosy || textBottomY < unitBounds.y ) {
                    graphics.setLineWidth( (int)( 1 * zoominratio ) );
                    // The reference point to draw the point text is (0, baseY2
                    // - size(axis.factor).height /2 + offset), the height
                    // calculation process is complicated, so use textTopY to
                    // draw here.
                    graphics.drawTextLayout( bLayout, xs.get( textStart ), textTopY );
                }
            } finally {
                bLayout.dispose();
            }
            i++;
        }

        // paint little scales before the first scale
        int j = 1;
        // Ticks above the first major tick, kept below the top edge.
        pY = Math.round( bounds.y + startPosition + (int)( offset * zoominratio ) + startIndex * (int)( gap * zoominratio ) );
        if ( pY > bounds.y ) {
            while ( j < littleCount ) {

                int y = Math.round( pY - j * little );
                if ( y > bounds.y ) {
                    graphics.drawLine( xs.get( littleStart ), y, xs.get( littleEnd ), y );
                }
                j++;
            }
        }

        NmrDPLog.proLogger().debug( "DPFigureUtils.paintSpec2DVerticalAxis end" );
    }

    /**
     * Keys of the map returned by getFirstScale.
     */
    private static String start = "start";
    private static String end = "end";
    private static String littleStart = "littleStart";
    private static String littleEnd = "littleEnd";
    private static String textStart = "textStart";

    /**
     * get first scale information
     *
     * @param graphics
     *            Graphics
     * @param bounds
     *            bounds of area
     * @param orient
     *            orient of area
     * @param font
     *            font
     * @return first scale information
     */
    private static Map<String, Integer> getFirstScale( Graphics graphics, Rectangle bounds, LayoutOrient orient, Font font ) {

        // For TOP and BOTTOM the results are y values; for LEFT and RIGHT they are x values. They
        // give the major tick span, the minor tick span and the text origin. At ratio 1, major
        // ticks are 8 pixels long and minor ticks 5.
        int start = 0;
        int end = 0;
        int littleStart = 0;
        int littleEnd = 0;
        int textStart = 0;

        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

        if ( LayoutOrient.LEFT == orient ) {
            // The right edge of a Rectangle is exclusive, so subtracting one keeps the line inside
            // the bounds.
            int topRightX = bounds.getTopRight().x - 1;
            start = topRightX - (int)( 8 * zoominratio );
            littleStart = topRightX - (int)( 5 * zoominratio );
            littleEnd = topRightX;
            end = topRightX;
            // At ratio 1 the text starts at bounds.x. Each further unit of ratio moves it 8 pixels
            // left, e.g. ratio 2 gives bounds.x - 8.
            textStart = bounds.x - (int)( 8 * ( zoominratio - 1 ) );

            // draw the first vertical line
            graphics.drawLine( topRightX, bounds.y, topRightX, bounds.getBottomLeft().y );
        } else if ( LayoutOrient.RIGHT == orient ) {

            start = littleStart = bounds.x;
            end = bounds.x + (int)( 8 * zoominratio );
            littleEnd = bounds.x + (int)( 5 * zoominratio );
            // 11 is the 8-pixel tick plus a 3-pixel gap.
            textStart = (int)( bounds.x + 11 * zoominratio );

            graphics.drawLine( bounds.x, bounds.y, bounds.x, bounds.getBottomLeft().y );
        } else if ( LayoutOrient.TOP == orient ) {

            int bottomLeftY = bounds.getBottomLeft().y;
            start = bottomLeftY - (int)( 8 * zoominratio );
            littleStart = bottomLeftY - (int)( 5 * zoominratio );
            littleEnd = bottomLeftY;
            end = bottomLeftY;
            // The text sits above the ticks. At ratio 1 its top is one text line plus 11 pixels
            // above the bottom edge.
            textStart = bottomLeftY - SWTUtil.convertHeightInCharsToPixels( font, 1 ) - (int)( 11 * zoominratio );

            // draw the first horizontal line
            graphics.drawLine( bounds.x, bottomLeftY - 1, bounds.getBottomRight().x, bottomLeftY - 1 );
        } else if ( LayoutOrient.BOTTOM == orient ) {
            start = littleStart = bounds.y;
            end = bounds.y + (int)( 8 * zoominratio );
            littleEnd = bounds.y + (int)( 5 * zoominratio );
            textStart = bounds.y + (int)( 11 * zoominratio );

            // draw the first horizontal line
            graphics.drawLine( bounds.x, bounds.y, bounds.getBottomRight().x, bounds.y );
        } else {
            // Any other orient yields null and draws nothing.
            return null;
        }

        Map<String, Integer> firstScale = new HashMap<String, Integer>();
        // The local variables shadow the key fields, so the class prefix is required here.
        firstScale.put( PrintFigureUtils.start, start );
        firstScale.put( PrintFigureUtils.end, end );
        firstScale.put( PrintFigureUtils.littleStart, littleStart );
        firstScale.put( PrintFigureUtils.littleEnd, littleEnd );
        firstScale.put( PrintFigureUtils.textStart, textStart );

        NmrDPLog.proLogger().info( "First scale: " + firstScale.toString() );

        return firstScale;
    }

    /**
     * Check other parameters
     *
     * @param graphics
     *            Graphics
     * @param bounds
     *            bounds
     * @param orient
     *            orient
     * @param axis
     *            axis
     * @param isPaintVertical
     *            isPaintVertical
     * @return true/false
     */
    private static boolean canPaint( Graphics graphics, Rectangle bounds, LayoutOrient orient, Map<String, Float> axis, boolean isPaintVertical ) {
        if ( graphics == null || bounds == null ) {
            return false;
        }

        if ( orient == null ) {
            return false;
        }

        return isAxisInfoValid( axis, isPaintVertical );
    }

    /**
     * Check axis information
     *
     * @param axis
     *            axis information
     * @param isPaintVertical
     *            isPaintVertical
     * @return true/false
     */
    private static boolean isAxisInfoValid( Map<String, Float> axis, boolean isPaintVertical ) {
        // Requires min, minPosition, factor, gap and count, plus span and scale for vertical axes.
        if ( axis == null || axis.isEmpty() ) {
            return false;
        }

        if ( !axis.containsKey( "min" ) ) {
            return false;
        }
        if ( !axis.containsKey( "minPosition" ) ) {
            return false;
        }
        if ( !axis.containsKey( "factor" ) ) {
            return false;
        }
        if ( !axis.containsKey( "gap" ) ) {
            return false;
        }
        if ( !axis.containsKey( "count" ) ) {
            return false;
        }

        if ( isPaintVertical ) {
            if ( !axis.containsKey( "span" ) ) {
                return false;
            }
            if ( !axis.containsKey( "scale" ) ) {
                return false;
            }
        }

        // Every entry, required or not, must be non-null and finite; otherwise the whole axis is
        // refused.
        for ( Map.Entry<String, Float> entry : axis.entrySet() ) {
            Float value = entry.getValue();
            if ( value != null && !value.isNaN() && !value.isInfinite() ) {
                continue;
            }

            NmrDPLog.proLogger().error( "Axis info: " + entry.getKey() + " is invalid." );
            return false;
        }

        return true;
    }

    /**
     * Get the format decimal text.
     *
     * @param source
     *            value to format
     * @param factor
     *            scale factor that decides the number of decimals
     * @return formatted text
     */
    public static String getFormatDecimal( float source, float factor ) {

        // Values within half a step of zero print as "0", which hides float noise near a zero
        // tick.
        if ( Double.compare( source, 0.0 ) == 0 || Math.abs( source ) < factor / 2 ) {
            return "0";
        }

        // get the factor's E info
        int nExpForFactor = MathUtils.getE( factor );

        int nExpForSource = 0;

        // get the source's E info
        if ( Math.abs( source ) >= 100000 || Math.abs( source ) < 0.0000999 ) {
            nExpForSource = MathUtils.getE( source );
        }

        // get decimal info according to source's E and factor's E
        int nDecimal = nExpForSource - nExpForFactor;
        if ( nDecimal < 0 ) {
            nDecimal = 0;
        }

        // round the source to formal info
        float value = (float)( source / Math.pow( 10, nExpForSource ) );
        StringBuffer out = new StringBuffer( MathUtils.getStrForNDecimal( value, nDecimal ) );
        // In scientific form the mantissa is followed by "E" and the exponent.
        if ( nExpForSource != 0 ) {
            out.append( "E" + String.valueOf( nExpForSource ) );
        }

        return out.toString();
    }

}
