/*
 * Holds one four-player deal: a shuffled deck, the players, the indicator tile, one discard pile
 * per seat, a turn counter and the scores. startGame builds and shuffles 106 tiles (two of each
 * number from 1 to 13 in four colors, plus two jokers) and creates the players. It then draws a
 * non-joker indicator, gives the jokers the okey's value and deals. The player, okey and holder
 * methods only work after that, since players and indicator are null until then. During play each
 * Player draws with drawTile, looks at and takes the previous seat's pile top, and discards onto
 * its own pile.
 */
package com.zentelio.okey.game;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Stack;

public final class GameState implements Serializable {
   private LinkedList deck;
   private Player[] players;
   private Piece indicator;
   /**
    * Discard pile for each seat; a player discards onto its own pile and takes from the previous
    * seat's.
    */
   private Stack[] piles;
   /**
    * Advances on each discard and wraps from 3 back to 0.
    */
   private int turn;
   private Scores scores;
   /**
    * Set only in the constructor, so seat 0 receives the fifteenth tile.
    */
   private int currentPlayer;
   /**
    * Once set, startGame does nothing.
    */
   private boolean finished;

   public GameState() {
      this.piles = new Stack[]{new Stack(), new Stack(), new Stack(), new Stack()};
      this.currentPlayer = 0;
      this.indicator = null;
      this.deck = new LinkedList();
      this.players = new Player[4];
      this.finished = false;
      this.scores = null;
      this.turn = 0;
   }

   private void dealTiles() {
      // Fourteen rounds of one tile per seat use 56 tiles; the extra tile goes to the starting
      // seat.
      for(int round = 0; round < 14; ++round) {
         this.players[0].addToHand((Piece)this.deck.remove());
         this.players[1].addToHand((Piece)this.deck.remove());
         this.players[2].addToHand((Piece)this.deck.remove());
         this.players[3].addToHand((Piece)this.deck.remove());
      }

      this.players[this.currentPlayer].addToHand((Piece)this.deck.remove());
      this.players[0].getBoard().sortFreeTiles();
      // Every player's board is solved after all tiles are dealt.
      Piece okey = this.getOkey();
      this.players[0].setInitialBoard(okey);
      this.players[1].setInitialBoard(okey);
      this.players[2].setInitialBoard(okey);
      this.players[3].setInitialBoard(okey);
   }

   public final Player getPlayer(int seat) {
      return this.players[seat];
   }

   public final void startGame() {
      if (!this.finished) {
         for(int number = 1; number <= 13; ++number) {
            this.deck.add(Piece.red(number));
            this.deck.add(Piece.red(number));
            this.deck.add(Piece.blue(number));
            this.deck.add(Piece.blue(number));
            this.deck.add(Piece.yellow(number));
            this.deck.add(Piece.yellow(number));
            this.deck.add(Piece.black(number));
            this.deck.add(Piece.black(number));
         }

         this.deck.add(Piece.jokerTile());
         this.deck.add(Piece.jokerTile());
         Collections.shuffle(this.deck);
         this.players[0] = new Player(this, 0);
         this.players[1] = new Player(this, 1);
         this.players[2] = new Player(this, 2);
         this.players[3] = new Player(this, 3);
         this.indicator = (Piece)this.deck.remove();
         // A joker put back goes to the end while draws come from the front, so after two
         // put-backs the third draw cannot be a joker.
         if (this.indicator.isJoker()) {
            this.deck.addLast(this.indicator);
            this.indicator = (Piece)this.deck.remove();
            if (this.indicator.isJoker()) {
               this.deck.addLast(this.indicator);
               this.indicator = (Piece)this.deck.remove();
            }
         }

         int size = this.deck.size();
         // The okey is one above the indicator in its color, with 13 wrapping to 1. Example:
         // indicator 13 blue gives okey 1 blue.
         int jokerNumber = this.indicator.getNumber() + 1;
         if (jokerNumber > 13) {
            jokerNumber = 1;
         }

         // jokers take the value of the okey
         for(int index = 0; index < size; ++index) {
            Piece piece = (Piece)this.deck.get(index);
            if (piece.isJoker()) {
               // The replacement keeps the joker flag. These tiles sort and compare by the okey's
               // number and color, but a joker's equals still matches only other jokers.
               Piece replacement = Piece.joker(jokerNumber, this.indicator.getColor());
               this.deck.set(index, replacement);
            }
         }

         this.dealTiles();
      }
   }

   public final void discard(int seat, Piece piece) {
      this.piles[seat].push(piece);
      ++this.turn;
      if (this.turn > 3) {
         this.turn = 0;
      }

   }

   public final void stashPiece(Piece piece) {
      // Pushes onto seat 3's pile.
      Stack pile = this.piles[3];
      if (pile != null) {
         pile.push(piece);
      }
   }

   public final void setScores(Scores scores) {
      this.scores = scores;
   }

   public final Piece peekPile(int seat) {
      Stack pile = this.piles[seat];
      return pile != null && !pile.isEmpty() ? (Piece)pile.peek() : null;
   }

   public final Player firstPlayer() {
      return this.players[0];
   }

   public final void returnToDeck(Piece piece) {
      // The tile goes to the front, so the next drawTile returns it.
      this.deck.addFirst(piece);
   }

   /**
    * Returns the first seat holding a tile equal to the indicator, or -1. A joker in hand never
    * matches, since a joker's equals accepts only jokers.
    */
   public final int findHolder() {
      int seat = 0;

      int holder;
      while(true) {
         if (seat >= 4) {
            holder = -1;
            break;
         }

         Iterator iterator = this.players[seat].getHand().iterator();

         while(iterator.hasNext()) {
            Piece piece = (Piece)iterator.next();
            if (piece != null && piece.equals(this.indicator)) {
               holder = seat;
               return holder;
            }
         }

         ++seat;
      }

      return holder;
   }

   public final Piece takePile(int seat) {
      Stack pile = this.piles[seat];
      return pile != null && !pile.isEmpty() ? (Piece)pile.pop() : null;
   }

   public final int deckSize() {
      return this.deck.size();
   }

   public final void playTurn(int seat) {
      this.players[seat].play();
   }

   public final Piece getOkey() {
      int number = this.indicator.getNumber() + 1;
      if (number > 13) {
         number = 1;
      }

      // Builds a new non-joker tile on each call.
      return new Piece(number, this.indicator.getColor());
   }

   public final Piece drawTile() {
      try {
         return (Piece)this.deck.remove();
      } catch (NoSuchElementException e) {
         // An empty deck surfaces as EmptyDeckException instead of NoSuchElementException.
         throw new EmptyDeckException();
      }
   }

   public final Stack[] getPiles() {
      return this.piles;
   }

   public final int getTurn() {
      return this.turn;
   }

   public final Piece getIndicator() {
      return this.indicator;
   }

   public final Scores getScores() {
      return this.scores;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void finish() {
      this.finished = true;
   }
}
