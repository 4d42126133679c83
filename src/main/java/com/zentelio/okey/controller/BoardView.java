/*
 * Draws rows of tile groups, moving a group to a new row when it would pass the view's width, and
 * draws an optional held tile at the right edge. setData must run before anything is drawn. It
 * stores the rows, the held tile and the metrics, turns the spacings into pixels by screen
 * density, and asks for a new measure and redraw. onSizeChanged records the width that onDraw
 * wraps against.
 */
package com.zentelio.okey.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zentelio.okey.model.Piece;

import java.util.Iterator;
import java.util.List;

public class BoardView extends View
{
    private List rows;
    private Piece heldTile;
    private float margin;
    private float lineSpacing;
    private float groupGap;
    private BoardLayout metrics;
    private int width;
    private int height;

    public BoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        width = 0;
        height = 0;
    }

    public final void setData(List rows, Piece heldTile, BoardLayout metrics)
    {
        this.rows = rows;
        this.heldTile = heldTile;
        this.metrics = metrics;
        float density = getResources().getDisplayMetrics().density;
        // Spacings are in density-independent units, so with density 2 the margin is 10 px, the
        // group gap 20 px and the line spacing 30 px.
        margin = 5F * density;
        groupGap = 10F * density;
        lineSpacing = 15F * density;
        requestLayout();
        invalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (metrics == null || rows == null)
        {
            return;
        }
        if (heldTile == null)
        {
            // The background is filled only when there is no held tile.
            canvas.drawRect(0.0F, 0.0F, width, height, GamePaints.paintDefault);
        }
        float x = margin;
        float y = margin;
        int rowIndex = 1;
        Iterator groupIterator = rows.iterator();
        do
        {
            if (!groupIterator.hasNext())
            {
                break;
            }
            List group = (List)groupIterator.next();
            // Wrap to the next row when the group does not fit the remaining width
            if (group.size() * metrics.tileSize + x > width)
            {
                // Row n starts at (lineSpacing + unit) * n with no top margin, so with lineSpacing
                // 30 and unit 40 the second row starts at 70 and the third at 140.
                y = (lineSpacing + metrics.unit) * rowIndex;
                x = margin;
                rowIndex++;
            }
            float tileX = x;
            Iterator tileIterator = group.iterator();
            while (tileIterator.hasNext())
            {
                Piece tile = (Piece)tileIterator.next();
                DrawUtils.drawPiece(canvas, tile, tileX, y, metrics.tileSize, metrics.unit);
                tileX += metrics.tileSize;
            }
            // The next group starts after this group's tiles plus the group gap.
            x = x + group.size() * metrics.tileSize + groupGap;
        } while (true);
        if (heldTile != null)
        {
            float heldX = (width - metrics.tileSize) - margin;
            // The held tile sits one margin in from the right edge and one unit plus two margins
            // down.
            float heldY = (margin * 2.0F + metrics.unit);
            DrawUtils.drawPiece(canvas, heldTile, heldX, heldY, metrics.tileSize, metrics.unit);
        }
    }

    protected void onMeasure(int widthSpec, int heightSpec)
    {
        int measuredWidth = MeasureSpec.getSize(widthSpec);
        // Without metrics the view takes the parent's height. Otherwise, with unit 40, lineSpacing
        // 30 and margin 10, the height is 80 + 50 = 130.
        int measuredHeight = metrics == null ? MeasureSpec.getSize(heightSpec) : metrics.unit * 2 + (int)(lineSpacing + 2.0F * margin);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        width = newWidth;
        height = newHeight;
    }
}
