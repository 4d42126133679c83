/*
 * Orders tiles by number, then by color code, putting a joker after a real tile of the same number
 * and color. A null on either side gives 0 and a printed message. Example: 5 red (1) comes before
 * 5 blue (2), which comes before 6 red.
 */
package com.zentelio.okey.game;

import java.util.Comparator;

public final class PieceComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      int result = 1;
      Piece left = (Piece)first;
      Piece right = (Piece)second;
      if (left != null && right != null) {
         if (left.getNumber() <= right.getNumber() && (left.getNumber() != right.getNumber() || left.getColor() <= right.getColor())) {
            // a joker sorts after an equal tile
            if (left.getNumber() == right.getNumber() && left.getColor() == right.getColor()) {
               if (left.isJoker()) {
                  return result;
               }
            }

            result = -1;
         }
      } else {
         System.out.println("PieceComparator WTF. p1 : 1 p2 : " + right);
         result = 0;
      }

      return result;
   }
}
