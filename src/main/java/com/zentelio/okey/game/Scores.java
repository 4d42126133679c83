/*
 * Tracks one score per seat, all starting at initialScore. deduct takes points from every seat
 * except the winner, and the game is over once any seat is at zero or below. Example: starting at
 * 20, deduct(2, 5) gives 15, 15, 20, 15.
 */
package com.zentelio.okey.game;

import java.io.Serializable;

public final class Scores implements Serializable {
   private int initialScore = 0;
   private int[] scores = new int[4];

   public Scores(int initialScore) {
      this.initialScore = initialScore;

      for(int seat = 0; seat < this.scores.length; ++seat) {
         this.scores[seat] = this.initialScore;
      }

   }

   public final int getScore(int seat) {
      return this.scores[seat];
   }

   public final void deduct(int winner, int points) {
      for(int seat = 0; seat < this.scores.length; ++seat) {
         if (seat != winner) {
            this.scores[seat] -= points;
         }
      }

   }

   public final void setAllScores(int first, int second, int third, int fourth) {
      if (this.scores == null) {
         this.scores = new int[4];
      }

      this.scores[0] = first;
      this.scores[1] = second;
      this.scores[2] = third;
      this.scores[3] = fourth;
   }

   public final int[] getScores() {
      // Returns the live array, so changes made through it change the scores.
      return this.scores;
   }

   public final boolean isGameOver() {
      boolean over = false;

      for(int seat = 0; seat < 4; ++seat) {
         if (this.scores[seat] <= 0) {
            over = true;
            break;
         }
      }

      return over;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("SCORES : ");

      for(int seat = 0; seat < this.scores.length; ++seat) {
         builder.append(seat).append("=").append(this.scores[seat]).append("  ");
      }

      return builder.toString();
   }
}
