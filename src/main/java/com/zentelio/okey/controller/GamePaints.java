/*
 * Holds app-wide static paints and bitmaps. loadResources decodes six drawables and builds the
 * paints only while resourcesLoaded is false; until it has run, most paints and all the bitmaps
 * are null. BoardLayout.computeLayout scales the decoded bitmaps, and DrawUtils draws with
 * paintForColor, paintHighlight, paintCenterText and jokerBitmap. Some paints take their text size
 * from BoardLayout's static sizes at load time.
 */
package com.zentelio.okey.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.zentelio.okey.R;

public final class GamePaints {

	public static Paint paintPlain;
	public static Paint paintBlank;
	public static Paint paintWhite;
	public static Paint paintBlueText;
	public static Paint paintBlackText;
	public static Paint paintRedText;
	public static Paint paintDefault;
	/**
	 * A two-entry array filled in loadResources.
	 */
	public static Paint[] paints = new Paint[2];
	public static Paint paintDark;
	public static Paint paintPaleYellowFill;
	public static Paint paintWhiteFill;
	public static Paint paintCenterText;
	public static Paint paintBlueLabel;
	public static Paint paintBlackLabel;
	public static Paint paintGray;
	public static Paint paintLightGray;
	public static Paint paintSmallText;
	public static Paint paintOverlay;
	public static Paint paintYellowFill;
	public static Paint paintTitle;
	public static Paint paintYellowText;
	public static Paint paintShade;
	public static Paint paintHighlight;
	public static Paint paintSelectedText;
	/**
	 * A gradient between two fixed colours running from bottom to top; the single instance is
	 * shared by everyone who draws with it.
	 */
	public final static GradientDrawable boardBackground = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{0xFF721807, 0xFFE5935C});
	/**
	 * Dashes 5 units on and 5 off, starting 1 unit into the pattern.
	 */
	public static DashPathEffect dashEffect = new DashPathEffect(new float []{ 5, 5 }, 1);

	public static boolean resourcesLoaded = false;

	public static Bitmap jokerBitmap = null;

	public static Bitmap pieceBgBitmap = null;

	public static Bitmap player1Bitmap = null;

	public static Bitmap player2Bitmap = null;

	public static Bitmap player3Bitmap = null;

	public static Bitmap player4Bitmap = null;
	
	/**
	 * Colour codes 1 to 4 map to the red, black, blue and yellow text paints, and any other value
	 * falls back to paintCenterText. The returned paint is shared, and it is null before
	 * loadResources has run.
	 */
	public static final Paint paintForColor( int color ) {
        switch( color ) {
            case 1: return paintRedText;     
            case 2: return paintBlackText;
            case 3: return paintBlueText;
            case 4: return paintYellowText;
            default: return paintCenterText;
        }
    }

    public static void loadResources(Context ctx) {
        if(!resourcesLoaded) {
        	// Each decoded bitmap feeds either BoardLayout.computeLayout's scaling or DrawUtils'
        	// joker drawing.
        	jokerBitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.joker);  
        	pieceBgBitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.piece_bg); 
        	
        	player1Bitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.player1);
        	
        	player2Bitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.player2);

        	player3Bitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.player3);
        	
        	player4Bitmap = BitmapFactory.decodeResource(ctx.getResources(), 
        			R.drawable.player4);
        	
        	paintDefault = new Paint();
            paintDefault.setColor(0xfffcf8ea);
            
            paintPlain = new Paint();
            paintBlank = new Paint();

            paintDark = new Paint();
            paintDark.setColor(0xddbf4219);
            
            paints[0] = new Paint();
            paints[0].setColor(0x90f14328);
            paints[1] = new Paint();
            // Its alpha byte is 0x00, so this colour is fully transparent.
            paints[1].setColor(0x00fee905);
            
            // This serves as the template for the other text paints. The copies made from it below
            // inherit centre alignment, anti-aliasing, fill-and-stroke with width 2 and the black
            // shadow.
            paintRedText = new Paint();
            paintRedText.setTextAlign(Align.CENTER);
            paintRedText.setAntiAlias(true);
            paintRedText.setStyle(Style.FILL_AND_STROKE);   
            paintRedText.setStrokeWidth(2);
            paintRedText.setColor(Color.RED);  
            paintRedText.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
            
            paintBlackText = new Paint(paintRedText);
            paintBlackText.setColor(Color.BLACK);
            
            paintBlueText = new Paint(paintRedText);
            paintBlueText.setColor(Color.BLUE);
            
            paintYellowText = new Paint(paintRedText);
            paintYellowText.setColor(0xFFF1B60E); 
            
            // Copied from the red paint and never recoloured, so the fallback in paintForColor
            // draws red.
            paintCenterText = new Paint(paintRedText); 
            paintCenterText.setAntiAlias(true);
            paintCenterText.setFilterBitmap(true);
            paintCenterText.setDither(true);
            
            
            paintShade = new Paint();
            paintShade.setColor(0xFF8C8665); 
            // This overrides the alpha of 0xFF set on the line above.
            paintShade.setAlpha(100);      
            
            paintBlueLabel = new Paint();
            paintBlueLabel.setAntiAlias(true);
            paintBlueLabel.setColor(Color.BLUE);  
            // The size is read from BoardLayout.textSize now, so it is the unscaled base value
            // unless computeLayout has already run.
            paintBlueLabel.setTextSize(BoardLayout.textSize);  
            
            paintSmallText = new Paint();
            paintSmallText.setAntiAlias(true);
            paintSmallText.setColor(Color.BLACK);
            paintSmallText.setTextSize(BoardLayout.smallTextSize);  
            
            paintWhite = new Paint();
            paintWhite.setColor(Color.WHITE);        
            
            paintWhiteFill = new Paint();
            paintWhiteFill.setColor(0xddeeebed);
            
            paintBlackLabel = new Paint();
            paintBlackLabel.setAntiAlias(true);
            paintBlackLabel.setColor(Color.BLACK);  
            paintBlackLabel.setTextAlign(Align.CENTER);
            
            paintOverlay = new Paint();
            paintOverlay.setAntiAlias(true);
            paintOverlay.setColor(0x779bff01);  
            
            paintYellowFill = new Paint();
            paintYellowFill.setAntiAlias(true);
            paintYellowFill.setColor(0xfffcf816);  
            
            paintTitle = new Paint();
            paintTitle.setColor(Color.BLACK);  
            paintTitle.setAntiAlias(true);
            // The title size is taken from BoardLayout.iconSize at this moment and does not follow
            // later layout changes.
            paintTitle.setTextSize(BoardLayout.iconSize);
            paintTitle.setTypeface(Typeface.DEFAULT_BOLD);
            
            paintLightGray = new Paint();
            paintLightGray.setColor(0xffdfdfdf);   
            
            paintGray = new Paint();
            paintGray.setColor(0xff47464f);   
            
            paintPaleYellowFill = new Paint();
            paintPaleYellowFill.setColor(0xfff2f384);  
            
            paintPaleYellowFill.setStyle(Style.FILL);
            

            // The flag enables anti-aliasing at construction, just as setAntiAlias(true) does for
            // the other paints.
            paintSelectedText = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintSelectedText.setColor(0xffffaa05);  
            paintSelectedText.setStyle(Style.FILL);
            
            paintHighlight = new Paint();
            paintHighlight.setAntiAlias(true);
            paintHighlight.setColor(0xffd3ffff);
        }
    }
}
