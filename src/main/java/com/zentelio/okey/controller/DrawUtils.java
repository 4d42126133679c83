/*
 * Static drawing helpers. measureText returns text bounds grown by a padding and is used by
 * BoardLayout for box sizes. The drawPiece variants all pass to drawPieceWithFrame. That method
 * draws BoardLayout.pieceBg and then the piece's number and dot, or its joker image, using the
 * paint GamePaints.paintForColor picks for the piece's colour.
 */
package com.zentelio.okey.controller;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zentelio.okey.model.Piece;

public final class DrawUtils {
		
	public final static Rect measureText(String text, Paint paint, float padding) {
		Rect bounds = new Rect();
		paint.getTextBounds(text.toCharArray(), 0, text.length(), bounds);
		// The padding is truncated to int before it is applied, so a padding of 2.5 adds 2 pixels
		// on each side.
		return new Rect(bounds.left - (int)padding, bounds.top - (int)padding,
                bounds.right + (int)padding, bounds.bottom + (int)padding);
	}
	
	public final static void drawPiece( Canvas c, Piece piece, RectF r ){
        drawPiece(c, piece, r.left, r.top, r.width(), r.height());     
    }

    public final static void drawPiece( Canvas c, Piece piece, float x, float y, float w, float h ){
        drawPieceWithFrame(c, piece, false, x,y,w,h);   
    }
    
    public final static void drawPieceRotated( Canvas c, Piece piece, float x, float y, float w, float h ){
    	c.save();	
    	// Rotating 180 degrees about the rectangle's centre keeps the piece in place but upside
    	// down; save and restore stop the rotation from affecting later draws.
    	c.rotate(180, x+w/2, y + h/2);
    	drawPieceWithFrame(c, piece, false, x,y,w,h);   
    	c.restore();
    }
    
    public final static void drawPieceWithFrame( Canvas c, Piece piece, boolean selected,
            float x, float y, float w, float h ){   
    	
    	// The background is drawn at its own scaled size, and w and h only position the text. A
    	// null piece draws the background alone.
    	c.drawBitmap(BoardLayout.pieceBg, x, y , null);

        if( piece != null ) {
            if( selected ) {
                c.drawRect(x+1,y+1,x+w-2,y+h-2, GamePaints.paintHighlight);
            } 
            
            Paint textPaint = GamePaints.paintForColor(piece.getColor());
            // This changes the shared paint from GamePaints, so every later use of that colour
            // inherits this size.
            textPaint.setTextSize(h/2);

            if(!piece.isJoker()) {
            	c.drawText(String.valueOf(piece.getNumber()), x+w/2, y+h/2+5,textPaint);
            	c.drawCircle(x+w/2, y+7*h/9,BoardLayout.dotRadius,textPaint);
            }
            else {
            	if(GamePaints.jokerBitmap != null) {  
            		// Scales the joker image to width w, keeping its aspect ratio, and lowers it
            		// by 5 pixels.
            		float scale = w/GamePaints.jokerBitmap.getWidth();
            		Matrix matrix = new Matrix();
            		matrix.postScale(scale,scale);		
            		matrix.postTranslate(x,y+5);
            		c.drawBitmap(GamePaints.jokerBitmap, matrix, GamePaints.paintCenterText);
            	}
            	else
            		c.drawText("J", x+w/2, y+h/2+5,textPaint);
            }
        }   
    }
}
