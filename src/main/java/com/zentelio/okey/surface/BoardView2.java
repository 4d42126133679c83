/*
 * Draws the melds of a TileHand from left to right with a gap after each one. It starts a new row
 * when a meld would pass the right edge. Tile size follows the view width. Touches change nothing
 * and only show a toast asking for the back button.
 */
package com.zentelio.okey.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zentelio.okey.R;
import com.zentelio.okey.game.Piece;
import com.zentelio.okey.game.TileHand;

import java.util.List;

public class BoardView2 extends View {

	private int columnCount;
	private int groupGap;
	private int rowGap;
	private TileHand tileHand;
	private int tileHeight;
	private int tileWidth;
	private int viewWidth;
	
	public BoardView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.tileHand = null;
		this.columnCount = 15;
		this.rowGap = 5;
		this.groupGap = 40;
	}
	
	public final void setBoard(TileHand tileHand) {
		this.tileHand = tileHand;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		if (this.tileHand != null) {
			List<List<Piece>> groups = this.tileHand.getMelds();
			int x = 0;
			int y = 0;
			
			// Counts the rows already used; each wrap places the next row at lastRowIndex *
			// (tileHeight + rowGap).
			int lastRowIndex = 1;
			for (List<Piece> group : groups) {
				// Example: a width of 600 gives 40-wide, 52-high tiles; a 3-tile meld at x 500
				// would end at 620, so it moves to x 0 of the next row at y 52 + 5 = 57.
				if (x + tileWidth * group.size() > viewWidth) {
					x = 0;
					y = lastRowIndex * tileHeight + lastRowIndex * rowGap;
					lastRowIndex ++;
				}
				
				for (Piece piece : group) {
					TileRenderer.drawTile(canvas, x, y, tileWidth, tileHeight, piece);
					x += tileWidth;
				}
				
				// The gap follows every meld, including the last one on a row.
				x += groupGap;
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.viewWidth = w;
		this.tileWidth = w / this.columnCount;
		// The integer division happens before the multiply, so 40 / 3 * 4 gives 52, not 53.
		this.tileHeight = this.tileWidth / 3 * 4;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = super.onTouchEvent(event);
		
		Context context = getContext();
		CharSequence text = context.getString(R.string.warning_press_back_button);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		
		return retVal;
	}
}
