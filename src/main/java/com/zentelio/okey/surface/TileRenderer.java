/*
 * Holds shared Paint objects and a rack gradient, set up once in a static initializer, and static
 * routines that draw tiles, count tiles and the four players' name-and-score labels onto a Canvas.
 * All state is static and mutable: useSmallLayout, drawPlayerLabels and drawTileInternal change
 * sizes and stroke widths in place, so each change carries over to later draws. Rack draws
 * directly with rackDrawable and targetPaint.
 */
package com.zentelio.okey.surface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.zentelio.okey.game.Piece;
import com.zentelio.okey.settings.GameActivity;

public final class TileRenderer {
    /**
     * Gradient runs bottom to top; Rack sets its bounds before each draw, once per row band.
     */
    public static final GradientDrawable rackDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[] { 0xff721807, 0xffe5935c});
    /**
     * Dot radius on numbered tiles; useSmallLayout lowers it from 5 to 2, while drawTile uses a
     * fixed 2.
     */
    public static int circleRadius = 5;
    public static Paint highlightPaint;
    public static Paint darkPaint;
    public static Paint accentPaint;
    public static Paint whitePaint;
    public static Paint tileBorderPaint;
    public static Paint edgePaint;
    public static Paint highlightBorderPaint;
    public static Paint countPaint;
    public static Paint targetPaint;
    public static Paint tileFacePaint;
    public static Paint highlightFacePaint;
    public static Paint blackTextPaint;
    public static Paint blueTextPaint;
    public static Paint bitmapPaint;
    public static Paint redTextPaint;
    public static Paint orangeTextPaint;
    public static Paint inactiveTabPaint;
    public static Paint lightPaint;
    public static Paint infoTextPaint;
    /**
     * Both the text size of infoTextPaint and the height unit for label boxes, so the field and
     * the paint must change together, as useSmallLayout does.
     */
    public static int infoTextSize;
    
	static {
		TileRenderer.highlightPaint = new Paint();
		TileRenderer.whitePaint = new Paint();
		TileRenderer.tileBorderPaint = new Paint();
		TileRenderer.edgePaint = new Paint();
		TileRenderer.highlightBorderPaint = new Paint();
		TileRenderer.targetPaint = new Paint();
		TileRenderer.tileFacePaint = new Paint();
		TileRenderer.highlightFacePaint = new Paint();
		TileRenderer.inactiveTabPaint = new Paint();
		TileRenderer.lightPaint = new Paint();
		TileRenderer.infoTextPaint = new Paint();
		TileRenderer.infoTextSize = 23;
		TileRenderer.whitePaint.setColor(Color.WHITE);
		(TileRenderer.redTextPaint = new Paint()).setTextAlign(Paint.Align.CENTER);
		// redTextPaint, created just above with center alignment, is the template: the black,
		// blue, orange, bitmap and count paints are copied from it after this setup, inheriting
		// anti-aliasing, fill-and-stroke, stroke width 3 and the shadow before changing color or
		// other settings.
		TileRenderer.redTextPaint.setAntiAlias(true);
		TileRenderer.redTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		TileRenderer.redTextPaint.setStrokeWidth(3.0f);
		TileRenderer.redTextPaint.setColor(Color.RED);
		TileRenderer.redTextPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		(TileRenderer.blackTextPaint = new Paint(TileRenderer.redTextPaint)).setColor(Color.BLACK);
		(TileRenderer.blueTextPaint = new Paint(TileRenderer.redTextPaint)).setColor(Color.BLUE);
		(TileRenderer.orangeTextPaint = new Paint(TileRenderer.redTextPaint)).setColor(0xfff1b60e);
		(TileRenderer.bitmapPaint = new Paint(TileRenderer.redTextPaint)).setAntiAlias(true);
		TileRenderer.bitmapPaint.setFilterBitmap(true);
		TileRenderer.bitmapPaint.setDither(true);
		(TileRenderer.countPaint = new Paint(TileRenderer.redTextPaint)).setColor(0xffdfdfdf);
		TileRenderer.countPaint.setStrokeWidth(1.0f);
		TileRenderer.tileFacePaint.setColor(0xfffcf8ea);
		TileRenderer.tileBorderPaint.setColor(0xffdfdfdf);
		TileRenderer.edgePaint.setColor(0xff47464f);
		TileRenderer.highlightFacePaint.setColor(0xffd3ffff);
		TileRenderer.highlightBorderPaint.setColor(0xff1cb3c4);
		TileRenderer.infoTextPaint.setColor(Color.BLACK);
		TileRenderer.infoTextPaint.setTextSize(TileRenderer.infoTextSize);
		TileRenderer.infoTextPaint.setAntiAlias(true);
		TileRenderer.inactiveTabPaint.setColor(0xffc3ff68);
		// setAlpha follows setColor because setColor replaces the alpha as well.
		TileRenderer.inactiveTabPaint.setAlpha(100);
		TileRenderer.highlightPaint.setColor(0xfff1396d);
		TileRenderer.highlightPaint.setAlpha(200);
		TileRenderer.lightPaint.setColor(Color.WHITE);
		TileRenderer.targetPaint.setColor(0xff3deb00);
		TileRenderer.targetPaint.setAlpha(100);
		(TileRenderer.darkPaint = new Paint()).setColor(0xff8c8665);
		TileRenderer.darkPaint.setAlpha(100);
		(TileRenderer.accentPaint = new Paint()).setColor(0xfff9b600);
		TileRenderer.accentPaint.setAlpha(150);
	}

    public static void drawHighlightedTile(final Canvas canvas, final int x, final int y, final int width, final int height, final Piece piece) {
        drawTileInternal(canvas, x, y, width, height, piece, TileRenderer.highlightFacePaint, TileRenderer.highlightBorderPaint, TileRenderer.circleRadius);
    }

    /**
     * Pixel bounds of the whole string; callers use only its width.
     */
    private static Rect measureText(final String text, final Paint paint) {
        final Rect result = new Rect();
        paint.getTextBounds(text.toCharArray(), 0, text.length(), result);
        return result;
    }

    /**
     * Thins the four colored text paints to stroke 0.7, dot radius to 2 and info text to 12; these
     * stay in the shared paints for later draws.
     */
    public static void useSmallLayout() {
        redTextPaint.setStrokeWidth(0.7f);
        orangeTextPaint.setStrokeWidth(0.7f);
        blackTextPaint.setStrokeWidth(0.7f);
        blueTextPaint.setStrokeWidth(0.7f);
        TileRenderer.circleRadius = 2;
        TileRenderer.infoTextSize = 12;
        TileRenderer.infoTextPaint.setTextSize(TileRenderer.infoTextSize);
    }

    /**
     * Outer rounded rect in the border color, then the face inset 3 px on each side.
     */
    public static void drawTileBackground(final Canvas canvas, final int x, final int y, final int width, final int height) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 5.0f, 5.0f, tileBorderPaint);
        canvas.drawRoundRect(new RectF(x + 3, y + 3, x + width - 3, y + height - 3), 5.0f, 5.0f, tileFacePaint);
    }

    /**
     * Text size is half the tile height; countPaint's inherited center alignment centers the
     * value, with its baseline 5 px below mid height.
     */
    public static void drawCountTile(final Canvas canvas, final int x, final int y, final int width, final int height, final int value) {
        drawTileBackground(canvas, x, y, width, height);
        TileRenderer.countPaint.setTextSize(height / 2);
        canvas.drawText(String.valueOf(value), width / 2 + x, height / 2 + y + 5, countPaint);
    }

    public static void drawTile(final Canvas canvas, final int x, final int y, final int width, final int height, final Piece piece) {
        drawTileInternal(canvas, x, y, width, height, piece, TileRenderer.tileFacePaint, TileRenderer.tileBorderPaint, 2);
    }

    /**
     * Border, a dark line along the bottom and right edges, then the face inset 2 px. Color codes
     * 1 to 4 select the red, black, blue and orange text paints; any other code falls back to
     * bitmapPaint.
     */
    private static void drawTileInternal(final Canvas canvas, final int x, final int y, final int width, final int height, final Piece piece, final Paint facePaint, final Paint borderPaint, final int circleRadius) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 5.0f, 5.0f, borderPaint);
        canvas.drawLine(x + 3, y + height, x + width, y + height, TileRenderer.edgePaint);
        canvas.drawLine(x + width, y + height, x + width, y + 3, TileRenderer.edgePaint);
        canvas.drawRoundRect(new RectF(x + 2, y + 2, x + width - 2, y + height - 2), 5.0f, 5.0f, facePaint);
        Paint textPaint = null;
        switch (piece.getColor()) {
            case 1: {
                textPaint = TileRenderer.redTextPaint;
                break;
            }
            case 2: {
                textPaint = TileRenderer.blackTextPaint;
                break;
            }
            case 3: {
                textPaint = TileRenderer.blueTextPaint;
                break;
            }
            case 4: {
                textPaint = TileRenderer.orangeTextPaint;
                break;
            }
            default: {
                textPaint = TileRenderer.bitmapPaint;
                break;
            }
        }
        // Size and, on canvases wider than 320 and narrower than 800, stroke width are set on the
        // shared paint itself and persist after this call.
        textPaint.setTextSize(height / 2);
        if (320 < canvas.getWidth() && canvas.getWidth() < 800) {
            textPaint.setStrokeWidth(1.0f);
        }
        // Number centered 5 px below mid height, dot at 7/9 of the height.
        if (!piece.isJoker()) {
            canvas.drawText(String.valueOf(piece.getNumber()), width / 2 + x, height / 2 + y + 5, textPaint);
            canvas.drawCircle(width / 2 + x, height * 7 / 9 + y, circleRadius, textPaint);
        }
        else if (GameActivity.jokerBitmap == null) {
            canvas.drawText("X", width / 2 + x, height / 2 + y + 5, textPaint);
        }
        else {
            // The joker bitmap is scaled to the tile width and drawn from 5 px below the top: a 40
            // px tile and an 80 px wide bitmap give scale 0.5.
            final float scale = width / (float)GameActivity.jokerBitmap.getWidth();
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(x, y + 5);
            canvas.drawBitmap(GameActivity.jokerBitmap, matrix, TileRenderer.bitmapPaint);
        }
    }

    public static void drawPlainTile(final Canvas canvas, final int x, final int y, final int width, final int height, final Piece piece) {
        drawTileInternal(canvas, x, y, width, height, piece, TileRenderer.tileFacePaint, TileRenderer.tileBorderPaint, TileRenderer.circleRadius);
    }

    /**
     * Seat 0 is drawn at the bottom, 1 right, 2 top and 3 left, each as "(score)  name" on a
     * rounded box, highlightPaint for activePlayer and inactiveTabPaint otherwise; playerNames and
     * scores need at least four entries.
     */
    public static final void drawPlayerLabels(final Canvas canvas, final int activePlayer, final String[] playerNames, final int[] scores, final int canvasWidth, final int canvasHeight) {
        // On medium-width canvases the info text size becomes 18 and stays so.
        if(canvas.getWidth() > 320 && canvas.getWidth() < 800){
        	 TileRenderer.infoTextSize = 18;
             TileRenderer.infoTextPaint.setTextSize(TileRenderer.infoTextSize);
        }
        final String bottom = "(" + scores[0] + ")  " + playerNames[0];
        int bottomTextWidth = measureText(bottom, TileRenderer.infoTextPaint).width();
        int bottomTextX = canvasWidth / 2 - bottomTextWidth / 2;
        int bottomTextY = canvasHeight / 2 - 5;
        // The baseline sits 5 px above mid height, or 100 px above the bottom edge on small
        // screens.
        if (GameSurface.smallScreen) {
            bottomTextY = canvasHeight - 100;
        }
        canvas.drawRoundRect(new RectF(bottomTextX - 8, bottomTextY - TileRenderer.infoTextSize - 5, canvasWidth / 2 + bottomTextWidth / 2 + 8, bottomTextY + 5), 8.0f, 8.0f, (activePlayer == 0) ? TileRenderer.highlightPaint : TileRenderer.inactiveTabPaint);
        canvas.drawText(bottom, bottomTextX, bottomTextY, TileRenderer.infoTextPaint);
        final String right = "(" + scores[1] + ")  " + playerNames[1];
        final int rightTextWidth = measureText(right, TileRenderer.infoTextPaint).width();
        final Path rightPath = new Path();
        // The right label runs along a downward path near the right edge, so it reads rotated. Its
        // offset (canvasHeight / 2 - width) / 2 centers it on canvasHeight / 4 like its box:
        // height 800 and width 200 give offset 100, spanning 100 to 300 around 200.
        rightPath.moveTo(canvasWidth - TileRenderer.infoTextSize - 2, 0.0f);
        rightPath.lineTo(canvasWidth - TileRenderer.infoTextSize - 2, canvasHeight);
        final int rightTextX = (canvasHeight / 2 - rightTextWidth) / 2;
        canvas.drawRoundRect(new RectF(canvasWidth - TileRenderer.infoTextSize - 8 - 2, canvasHeight / 4 - rightTextWidth / 2 - 5, canvasWidth - 2, canvasHeight / 4 + rightTextWidth / 2 + 5), 8.0f, 8.0f, (activePlayer == 1) ? TileRenderer.highlightPaint : TileRenderer.inactiveTabPaint);
        canvas.drawTextOnPath(right, rightPath, rightTextX, 2.0f, TileRenderer.infoTextPaint);
        final String top = "(" + scores[2] + ")  " + playerNames[2];
        final int topTextWidth = measureText(top, TileRenderer.infoTextPaint).width();
        final int topTextX = canvasWidth / 2 - topTextWidth / 2;
        // The top box starts at y = -infoTextSize, partly off the canvas; the baseline sits at 5 +
        // infoTextSize.
        canvas.drawRoundRect(new RectF(topTextX - 8, 5 - TileRenderer.infoTextSize - 5, canvasWidth / 2 + topTextWidth / 2 + 8, 5 + TileRenderer.infoTextSize + 5), 8.0f, 8.0f, (activePlayer == 2) ? TileRenderer.highlightPaint : TileRenderer.inactiveTabPaint);
        canvas.drawText(top, topTextX, 5 + TileRenderer.infoTextSize, TileRenderer.infoTextPaint);
        final String left = "(" + scores[3] + ")  " + playerNames[3];
        final Path leftPath = new Path();
        // The path starts at the canvas origin and runs down the whole left edge.
        leftPath.lineTo(0.0f, canvasHeight);
        final int leftTextWidth = measureText(left, TileRenderer.infoTextPaint).width();
        // Same centering on canvasHeight / 4 as the right label; vOffset -5 moves the text off the
        // path.
        final int leftTextX = (canvasHeight / 2 - leftTextWidth) / 2;
        canvas.drawRoundRect(new RectF(0.0f, canvasHeight / 4 - leftTextWidth / 2 - 8, 5 + TileRenderer.infoTextSize, canvasHeight / 4 + leftTextWidth / 2 + 8), 8.0f, 8.0f, (activePlayer == 3) ? TileRenderer.highlightPaint : TileRenderer.inactiveTabPaint);
        canvas.drawTextOnPath(left, leftPath, leftTextX, -5.0f, TileRenderer.infoTextPaint);
    }
}
