/*
 * Computes pixel geometry for a landscape game screen: a board strip along the bottom, a box in
 * each corner with a label box, a number box and an arrow triangle beside it, two centred buttons,
 * a title box, and density-scaled sizes. computeLayout fills every public instance field and also
 * overwrites the static sizes and the static scaled bitmaps. Because of that, it must run after
 * GamePaints.loadResources and before any drawing code reads these values; DrawUtils, for example,
 * draws pieceBg. The static fields are shared by all instances, so the most recent call sets them
 * for everyone.
 */
package com.zentelio.okey.controller;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.zentelio.okey.AppLog;

public final class BoardLayout {
	public RectF boardRect;
	public int piecesPerRow;
	public int tileSize, pieceAreaHeight;
	public int unit;
	public int boardWidth;
	public int offsetX, boardTop;
	/**
	 * Multiplied onto unit to get a tile width; for example, unit 70 gives (int)(70 * 0.71428573)
	 * = 50.
	 */
	public static float aspectRatio = 0.71428573f;
	DisplayMetrics displayMetrics = null;
	public int screenWidth;
	public int screenHeight;

	/**
	 * The base* values are sizes before density scaling; computeLayout multiplies most of them by
	 * DisplayMetrics.density into the matching unprefixed fields.
	 */
	public static float baseMargin = 10;
	public static float baseTextSize = 18;
	public static float basePadding = 4;
	public static float baseSmallTextSize = 16;
	public static float baseStroke = 4;
	public static float baseLineWidth = 2;
	public static float basePieceSize = 30;
	public static float baseIconSize = 30;
	public static float baseInset = 5;

	/**
	 * These hold the base values until computeLayout runs. pieceSize is set to unit, not to a
	 * density-scaled base. GamePaints.loadResources copies textSize, smallTextSize and iconSize
	 * into its paints at the moment it runs, so later changes here do not reach those paints.
	 */
	public static float margin = baseMargin, textSize = baseTextSize,
			padding = basePadding, smallTextSize = baseSmallTextSize,
			stroke = baseStroke, lineWidth = baseLineWidth,
			pieceSize = basePieceSize, iconSize = baseIconSize,
			inset = baseInset;

	/**
	 * Scaled to tileSize wide by computeLayout; DrawUtils draws it at this size whatever width and
	 * height a piece is given.
	 */
	public static Bitmap pieceBg;

	/**
	 * Radius in raw pixels, not density-scaled, of the dot DrawUtils draws under a piece's number.
	 */
	public static int dotRadius = 2;
	/**
	 * Size of each corner box; tileHeight ends up equal to unit and tileWidth is derived from it
	 * with aspectRatio.
	 */
	public int tileWidth;
	public int tileHeight;

	/**
	 * Corner boxes sit margin in from the screen edges; the two bottom ones end margin above
	 * boardTop.
	 */
	public RectF topLeftRect;

	public RectF topRightRect;

	public RectF bottomLeftRect;

	public RectF bottomRightRect;

	/**
	 * Each is two small-text lines tall and bottom-aligned with its corner box.
	 */
	public RectF topLeftNumberRect;

	public RectF topRightNumberRect;

	public RectF bottomLeftNumberRect;

	public RectF bottomRightNumberRect;

	/**
	 * Copies of the GamePaints player bitmaps, scaled to tileSize wide.
	 */
	public static Bitmap player1Bitmap;

	public static Bitmap player2Bitmap;

	public static Bitmap player3Bitmap;

	public static Bitmap player4Bitmap;

	/**
	 * Raw pixel spacing, not density-scaled: it separates the two buttons and lifts them above the
	 * board; gap/2 is integer division, giving 5.
	 */
	public static int gap=10;

	/**
	 * Sized to fit "00" in textSize plus padding, and top-aligned with its corner box.
	 */
	public RectF topLeftLabelRect;

	public RectF topRightLabelRect;

	public RectF bottomLeftLabelRect;

	public RectF bottomRightLabelRect;

	/**
	 * Triangles built in computeLayout next to each number box.
	 */
	public Path bottomRightArrow;

	public Path topRightArrow;

	public Path topLeftArrow;

	public Path bottomLeftArrow;

	public RectF leftButtonRect;

	public RectF rightButtonRect;

	public RectF titleRect;

	/**
	 * Lays out a landscape board. screenHeightToPieceHeightRatio must be positive.
	 * GamePaints.loadResources must have run first, because the scaling at the end reads its
	 * bitmaps. tileSize must come out at least 1, or the division for piecesPerRow throws
	 * ArithmeticException.
	 */
	@SuppressWarnings("deprecation")
	public final void computeLayout(int screenWidth, int screenHeight,
			DisplayMetrics displayMetrics, float screenHeightToPieceHeightRatio) {
		this.displayMetrics = displayMetrics;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		int originalWidth = this.screenWidth;
		// Makes screenWidth the longer side so the layout is always landscape; for example,
		// 1080x1920 becomes 1920x1080.
		if (this.screenWidth < this.screenHeight) {
			this.screenWidth = this.screenHeight;
			this.screenHeight = originalWidth;
			AppLog.debug("Dimensions", "Screen sizes swapped...");
		}

		// After the swap, the else branch runs only when width equals height, and both branches
		// then give the same value. Example: height 1080 with ratio 15.4 gives (int)70.1 = 70.
		if (this.screenWidth > this.screenHeight)
			unit = (int) (this.screenHeight / screenHeightToPieceHeightRatio);
		else
			unit = (int) (this.screenWidth / screenHeightToPieceHeightRatio);

		tileSize = (int) (unit * aspectRatio);

		smallTextSize = displayMetrics.density * baseSmallTextSize;
		stroke = displayMetrics.density * baseStroke;
		textSize = baseTextSize * displayMetrics.density;
		padding = basePadding * displayMetrics.density;
		margin = baseMargin * displayMetrics.density;
		lineWidth = baseLineWidth * displayMetrics.density;
		// Piece size follows the screen-derived unit rather than density.
		pieceSize = unit;
		iconSize = baseIconSize * displayMetrics.density;
		inset = baseInset * displayMetrics.density;
		
		// Fits as many whole tiles as the width allows and centres the leftover. With width 1920
		// and tileSize 50: piecesPerRow is 38, boardWidth is 1900 and offsetX is 10.
		piecesPerRow = (this.screenWidth / tileSize);
		boardWidth = (piecesPerRow * tileSize);

		// The board is two units tall and anchored to the bottom; with unit 70 and height 1080,
		// boardTop is 1080 - 140 = 940.
		pieceAreaHeight = unit * 2;
		
		offsetX = (this.screenWidth - boardWidth) / 2;
		boardTop = this.screenHeight - pieceAreaHeight;
		boardRect = new RectF(offsetX, boardTop, offsetX + boardWidth, boardTop
				+ pieceAreaHeight);

		// In integer arithmetic this equals unit unless 100 * unit overflows.
		tileHeight = 100 * unit / 100;
		tileWidth = (int) (tileHeight * aspectRatio);

		// Example with margin 30: the box spans x 1840..1890 and y 840..910, which ends margin
		// above the board at 940.
		bottomRightRect = new RectF(this.screenWidth-tileWidth-margin,
				boardTop - tileHeight - margin, this.screenWidth-margin,
				boardTop - margin);

		topRightRect = new RectF(this.screenWidth-tileWidth-margin, 0+margin, this.screenWidth-margin, tileHeight+margin);

		topLeftRect = new RectF(0+margin, 0+margin, tileWidth+margin, tileHeight+margin);

		bottomLeftRect = new RectF(0+margin,
				boardTop - tileHeight - margin, tileWidth+margin, boardTop - margin);

		// The buttons sit one unit tall, 4 * gap above the board; with the numbers above, y starts
		// at 940 - 70 - 40 = 830.
		int buttonsY = boardTop - unit-4*gap;
		// The buttons are tileSize wide and straddle the screen centre with gap between them; at
		// width 1920 they span 905..955 and 965..1015.
		leftButtonRect = new RectF(this.screenWidth / 2 - tileSize-gap/2,
				buttonsY,
				this.screenWidth / 2 - gap/2,
				unit+buttonsY);
		
		rightButtonRect = new RectF(this.screenWidth / 2 + gap/2,
				buttonsY,
				this.screenWidth / 2 + tileSize+gap/2,
				unit+buttonsY);
		
		// The title box is the right button shifted right by tileSize + 3, but it is tileSize tall
		// rather than unit tall.
		titleRect = new RectF(rightButtonRect.left+tileSize+3,
				rightButtonRect.top,
				rightButtonRect.right+tileSize+3,
				rightButtonRect.top+tileSize);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		// measureText pads every side by padding truncated to int, so the width is the text width
		// plus twice that amount.
		Rect numberSize = DrawUtils.measureText("00", textPaint, padding);

		// On the right-hand corners the label lies margin to the left of the box; on the left-hand
		// corners it lies margin to the right.
		bottomRightLabelRect = new RectF(bottomRightRect.left - margin
				- numberSize.width(),
				bottomRightRect.top,
				bottomRightRect.left - margin,
				bottomRightRect.top + numberSize.height());


		topRightLabelRect = new RectF(topRightRect.left - margin
				- numberSize.width(),
				topRightRect.top,
				topRightRect.left - margin,
				topRightRect.top + numberSize.height());

		topLeftLabelRect = new RectF(topLeftRect.right + margin,
				topLeftRect.top,
				topLeftRect.right+margin+numberSize.width(),
				topLeftRect.top + numberSize.height());

		bottomLeftLabelRect = new RectF(bottomLeftRect.right + margin,
				bottomLeftRect.top,
				bottomLeftRect.right+margin+numberSize.width(),
				bottomLeftRect.top + numberSize.height());

		Paint smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(smallTextSize);
		// Measures nine digits to set the number box width; here stroke, not padding, is the pad
		// added to each side.
		Rect smallTextBounds = DrawUtils.measureText("123456789",
				smallTextPaint, stroke);

		int smallTextWidth = smallTextBounds.width();
		int smallTextHeight = smallTextBounds.height();

		// The top is the bottom minus two text heights, which leaves room for two lines.
		bottomRightNumberRect = new RectF(bottomRightRect.left - margin
				- smallTextWidth,
				bottomRightRect.bottom - smallTextHeight - smallTextHeight,
				bottomRightRect.left - margin,
				bottomRightRect.bottom);

		topRightNumberRect = new RectF(topRightRect.left - margin
				- smallTextWidth,
				topRightRect.bottom - smallTextHeight - smallTextHeight,
				topRightRect.left - margin,
				topRightRect.bottom);

		topLeftNumberRect = new RectF(topLeftRect.right + margin,
				topLeftRect.bottom - smallTextHeight - smallTextHeight,
				topLeftRect.right + margin + smallTextWidth,
				topLeftRect.bottom);

		bottomLeftNumberRect = new RectF(bottomLeftRect.right + margin,
				bottomLeftRect.bottom - smallTextHeight - smallTextHeight,
				bottomLeftRect.right + margin + smallTextWidth,
				bottomLeftRect.bottom);
		
		// Each arrow is a triangle arrowSize wide and as tall as its number box. Its tip points
		// toward the box and stops arrowMargin short of it. On the right-side corners it sits
		// to the left of the box; on the left-side corners it sits to the right.
		float arrowSize = 18.0f*displayMetrics.density;
		float arrowMargin = 5 * displayMetrics.density;
		bottomRightArrow = new Path();
		bottomRightArrow.moveTo(bottomRightNumberRect.left-arrowSize-arrowMargin, bottomRightNumberRect.top);
		bottomRightArrow.lineTo(bottomRightNumberRect.left-arrowSize-arrowMargin, bottomRightNumberRect.bottom);
		bottomRightArrow.lineTo(bottomRightNumberRect.left-arrowMargin, bottomRightNumberRect.top+bottomRightNumberRect.height()/2);
		bottomRightArrow.lineTo(bottomRightNumberRect.left-arrowSize-arrowMargin, bottomRightNumberRect.top);
		bottomRightArrow.close();
		
		topRightArrow = new Path();
		topRightArrow.moveTo(topRightNumberRect.left-arrowSize-arrowMargin, topRightNumberRect.top);
		topRightArrow.lineTo(topRightNumberRect.left-arrowSize-arrowMargin, topRightNumberRect.bottom);
		topRightArrow.lineTo(topRightNumberRect.left-arrowMargin, topRightNumberRect.top+topRightNumberRect.height()/2);
		topRightArrow.lineTo(topRightNumberRect.left-arrowSize-arrowMargin, topRightNumberRect.top);
		topRightArrow.close();
		
		topLeftArrow = new Path();
		topLeftArrow.moveTo(topLeftNumberRect.right+arrowSize+arrowMargin, topLeftNumberRect.top);
		topLeftArrow.lineTo(topLeftNumberRect.right+arrowSize+arrowMargin, topLeftNumberRect.bottom);
		topLeftArrow.lineTo(topLeftNumberRect.right+arrowMargin, topLeftNumberRect.top+topLeftNumberRect.height()/2);
		topLeftArrow.lineTo(topLeftNumberRect.right+arrowSize+arrowMargin, topLeftNumberRect.top);
		topLeftArrow.close();
		
		bottomLeftArrow = new Path();
		bottomLeftArrow.moveTo(bottomLeftNumberRect.right+arrowSize+arrowMargin, bottomLeftNumberRect.top);
		bottomLeftArrow.lineTo(bottomLeftNumberRect.right+arrowSize+arrowMargin, bottomLeftNumberRect.bottom);
		bottomLeftArrow.lineTo(bottomLeftNumberRect.right+arrowMargin, bottomLeftNumberRect.top+bottomLeftNumberRect.height()/2);
		bottomLeftArrow.lineTo(arrowSize+bottomLeftNumberRect.right+arrowMargin, bottomLeftNumberRect.top);
		bottomLeftArrow.close();
		
		// The next step throws NullPointerException if GamePaints.loadResources has not set
		// pieceBgBitmap.
		int width = GamePaints.pieceBgBitmap.getWidth();
	    int height = GamePaints.pieceBgBitmap.getHeight();
	    
	    // calculate the scale
	    float scaleWidth = ((float) tileSize) / width;
	    
	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.reset();
	    matrix.postScale(scaleWidth, scaleWidth);
	 
	    // With filter false, the scaled copy is sampled without smoothing.
	    pieceBg = Bitmap.createBitmap(GamePaints.pieceBgBitmap, 0, 0, width, height, matrix, false);

	    // The four player bitmaps repeat the same width-based scaling, each into its own static
	    // copy.
	    width = GamePaints.player1Bitmap.getWidth();
	    height = GamePaints.player1Bitmap.getHeight();
	    scaleWidth = ((float) tileSize) / width;
	    matrix = new Matrix();
	    matrix.reset();
	    matrix.postScale(scaleWidth, scaleWidth);
	 
	    player1Bitmap = Bitmap.createBitmap(GamePaints.player1Bitmap, 0, 0, width, height, matrix, false);
	    
	    width = GamePaints.player2Bitmap.getWidth();
	    height = GamePaints.player2Bitmap.getHeight();
	    scaleWidth = ((float) tileSize) / width;
	    matrix = new Matrix();
	    matrix.reset();
	    matrix.postScale(scaleWidth, scaleWidth);
	 
	    player2Bitmap = Bitmap.createBitmap(GamePaints.player2Bitmap, 0, 0, width, height, matrix, false);

	    width = GamePaints.player3Bitmap.getWidth();
	    height = GamePaints.player3Bitmap.getHeight();
	    scaleWidth = ((float) tileSize) / width;
	    matrix = new Matrix();
	    matrix.reset();
	    matrix.postScale(scaleWidth, scaleWidth);
	 
	    player3Bitmap = Bitmap.createBitmap(GamePaints.player3Bitmap, 0, 0, width, height, matrix, false);

	    width = GamePaints.player4Bitmap.getWidth();
	    height = GamePaints.player4Bitmap.getHeight();
	    scaleWidth = ((float) tileSize) / width;
	    matrix = new Matrix();
	    matrix.reset();
	    matrix.postScale(scaleWidth, scaleWidth);
	 
	    player4Bitmap = Bitmap.createBitmap(GamePaints.player4Bitmap, 0, 0, width, height, matrix, false);
	    
		AppLog.debug("Dimensions", "Dimensions initialized. Ratio : "
				+ screenHeightToPieceHeightRatio + " numberOfPieces in a row "
				+ piecesPerRow);
	}

	/**
	 * Every layout field stays null or zero until computeLayout is called.
	 */
	public BoardLayout() {
		super();
	}
}
