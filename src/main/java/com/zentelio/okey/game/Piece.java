/*
 * Value of one tile: a number, a color code and a joker flag. The factories fix the codes at red
 * 1, blue 2, black 3 and yellow 4.
 */
package com.zentelio.okey.game;

import java.io.Serializable;

public final class Piece implements Serializable {
   private int number;
   private int color;
   private boolean joker;

   public Piece() {
      this.joker = false;
   }

   public Piece(int number, int color) {
      this.joker = false;
      this.number = number;
      this.color = color;
   }

   /**
    * Number and color stay 0 until GameState replaces the joker with a valued one.
    */
   public static final Piece jokerTile() {
      Piece piece = new Piece();
      piece.joker = true;
      return piece;
   }

   public static final Piece red(int number) {
      return new Piece(number, 1);
   }

   /**
    * A joker carrying the given value, used to give jokers the okey's number and color.
    */
   public static final Piece joker(int number, int color) {
      Piece piece = new Piece(number, color);
      piece.joker = true;
      return piece;
   }

   public static final Piece blue(int number) {
      return new Piece(number, 2);
   }

   public static final Piece black(int number) {
      return new Piece(number, 3);
   }

   public static final Piece yellow(int number) {
      return new Piece(number, 4);
   }

   private static String colorName(int color) {
      String name;
      switch(color) {
      case 1:
         name = "R";
         break;
      case 2:
         name = "B";
         break;
      case 3:
         name = "BU";
         break;
      case 4:
         name = "Y";
         break;
      default:
         name = "NA";
      }

      return name;
   }

   public final int getColor() {
      return this.color;
   }

   public final int getNumber() {
      return this.number;
   }

   public final boolean isJoker() {
      return this.joker;
   }

   @Override
   public final boolean equals(Object object) {
      if (object == null) {
         return false;
      } else {
         Piece other = (Piece)object;
         if (this == object) {
            return true;
         } else {
            // A joker equals only other jokers, whatever its value. A real tile equals any tile
            // with its number and color, a joker included. Example: 5 red equals a joker valued 5
            // red, but that joker does not equal 5 red.
            return this.joker ? other.joker : this.number == other.number && this.color == other.color;
         }
      }
   }

   @Override
   public final String toString() {
      // Jokers print with their value in brackets; other tiles print as number:color code.
      return this.joker ? "JOKER [" + this.number + "-" + colorName(this.color) + "]" : this.number + ":" + colorName(this.color);
   }
}
