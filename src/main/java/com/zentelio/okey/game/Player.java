/*
 * Plays one seat automatically, keeping the raw tile list and the layout BoardSolver found for it.
 * On a turn with 14 tiles, play adds the previous seat's top discard and solves the hand. It keeps
 * the result if HandComparator rates it no worse; otherwise it draws from the deck and solves
 * again. With 15 tiles it throws a free tile onto its own pile and then throws TileException. A
 * call that does not reach fifteen tiles throws EmptyDeckException once the deck is empty.
 */
package com.zentelio.okey.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Player implements Serializable {
   private int seat;
   private List hand;
   private GameState game;
   private TileHand board;
   private Random random;

   public Player(GameState game, int seat) {
      this.board = new TileHand();
      this.hand = new ArrayList();
      this.random = new Random();
      this.game = game;
      this.seat = seat;
   }

   /**
    * Seat before this one, with 0 wrapping to 3.
    */
   private int previousSeat() {
      int previous = this.seat - 1;
      if (previous < 0) {
         previous = 3;
      }

      return previous;
   }

   public final void play() {
      if (this.board.countTiles() == 14) {
         Piece offered = this.game.peekPile(this.previousSeat());
         // Only when that pile has a top tile does the hand grow to fifteen during this call.
         if (offered != null) {
            this.hand.add(offered);
            TileHand candidate = new BoardSolver(this.hand).solve(this.game.getOkey().getNumber(), this.game.getOkey().getColor(), this.game.getPiles());
            HandComparator handComparator = new HandComparator(this.game.getOkey().getNumber(), this.game.getOkey().getColor(), this.game.getPiles());
            int comparison = handComparator.compareHands(candidate, this.board);
            // A result of zero or less takes the pile tile for real and adopts the new layout.
            if (comparison <= 0) {
               this.game.takePile(this.previousSeat());
               this.board = candidate;
            } else {
               // lastIndexOf finds the copy just appended at the end, so an equal tile already in
               // the hand stays.
               this.hand.remove(this.hand.lastIndexOf(offered));
               this.hand.add(this.game.drawTile());
               this.board = new BoardSolver(this.hand).solve(this.game.getOkey().getNumber(), this.game.getOkey().getColor(), this.game.getPiles());
            }
         }
      }

      if (this.board.countTiles() == 15) {
         List freeTiles = this.board.getFreeTiles();
         if (!freeTiles.isEmpty() || this.board.getMelds().size() == 5) {
            // Five melds and no free tile: the first meld is broken up and thrown from.
            if (freeTiles.isEmpty()) {
               freeTiles.addAll((List)this.board.getMelds().remove(0));
            }

            int count = freeTiles.size();
            // The pick is random among the free tiles; count is their number before removal.
            Piece discard = (Piece)freeTiles.remove(this.random.nextInt(count));
            Piece okey = this.game.getOkey();
            boolean isOkey = discard.getNumber() == okey.getNumber() && discard.getColor() == okey.getColor() && !discard.isJoker();
            // keep the okey when another free tile can be thrown instead
            if (isOkey && count >= 2) {
               freeTiles.add(discard);
               // The okey goes back to the end and the first free tile is thrown instead. That
               // tile is never the same okey, since count is at least two.
               discard = (Piece)freeTiles.remove(0);
            }

            // Removes one tile equal to the discard from the raw hand.
            this.hand.remove(discard);
            this.game.discard(this.seat, discard);
            // If the board reports no free tiles after the discard, the exception records whether
            // the tile thrown was the okey. Every other fifteen-tile turn throws it with false.
            if (this.board.getFreeTiles().isEmpty()) {
               boolean finishedWithOkey = BoardSolver.sameTile(discard, this.game.getOkey());
               throw new TileException(this.seat, finishedWithOkey);
            }
         }

         throw new TileException(this.seat, false);
      }

      if (this.game.deckSize() == 0) {
         throw new EmptyDeckException();
      }
   }

   public final void addToHand(Piece piece) {
      this.hand.add(piece);
   }

   public final TileHand getBoard() {
      return this.board;
   }

   public final void setInitialBoard(Piece okey) {
      // The initial layout is solved with no discard piles.
      this.board = new BoardSolver(this.hand).solve(okey.getNumber(), okey.getColor(), null);
   }

   public final List getHand() {
      return this.hand;
   }
}
