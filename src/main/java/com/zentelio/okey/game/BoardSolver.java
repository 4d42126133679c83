/*
 * Searches every way of splitting a hand into melds and returns the best layout. solve calls
 * expandBoards on the hand. Each level collects candidate runs per color, where an okey may fill a
 * one-number gap and an ace may follow 13, plus same-number groups from buildMelds. For each
 * candidate it pushes the meld onto the shared working board, recurses on the tiles left and pops
 * the meld again. A level with no candidate stores a copy of the working board in boards, which
 * solve then sorts with a HandComparator. evaluateHand is a separate static check of a finished
 * hand, built on canCompleteWith and canFormRun.
 */
package com.zentelio.okey.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * One instance serves one solve call: boards only grows, so a second call would sort old layouts
 * together with new ones.
 */
public final class BoardSolver {
   /**
    * The hand to lay out. The first expandBoards call sorts this list in place, so the caller's
    * list ends up in comparator order, and every stored board's free tiles are computed from it.
    */
   private List pieces;
   private static final PieceComparator comparator = new PieceComparator();
   /**
    * Every complete layout found by the search, in the order the leaves were reached.
    */
   private List boards;
   /**
    * Working board of the melds taken on the current search path. Each recursive step adds one
    * meld and removes it after returning, so the board is back to its starting melds once
    * expandBoards finishes.
    */
   private TileHand board;

   public BoardSolver(List pieces) {
      this.boards = new LinkedList();
      this.board = new TileHand();
      this.pieces = pieces;
   }

   // Returns 1002 when the hand is made of pairs, 1001 when every group is a valid meld, 1000 otherwise.
   public static int evaluateHand(List hand, Piece excluded, Piece okey) {
      // Copies the hand without null slots and without any tile equal to excluded by Piece.equals,
      // so a second copy equal to excluded is dropped as well.
      ArrayList remaining = new ArrayList();

      int index;
      for(index = 0; index < hand.size(); ++index) {
         if (!excluded.equals(hand.get(index)) && hand.get(index) != null) {
            remaining.add(hand.get(index));
         }
      }

      boolean pairs;
      // The pairs layout is only tried when exactly 14 tiles remain, for example a 15-tile hand
      // minus the tile to throw.
      if (remaining.size() == 14) {
         for(index = 0; index < remaining.size(); ++index) {
            Piece piece = (Piece)remaining.get(index);
            // Okey tiles are skipped here and kept for the leftovers below. Each other tile clears
            // itself and every other tile equal to it; the identity check means a tile never pairs
            // with itself.
            if (piece != null && !sameTile(piece, okey)) {
               for(int other = 0; other < remaining.size(); ++other) {
                  Piece candidate = (Piece)remaining.get(other);
                  if (candidate != null && candidate != piece && candidate.equals(piece)) {
                     remaining.set(index, null);
                     remaining.set(other, null);
                  }
               }
            }
         }

         ArrayList unpaired = new ArrayList();

         for(index = 0; index < remaining.size(); ++index) {
            if (remaining.get(index) != null) {
               unpaired.add(remaining.get(index));
            }
         }

         // No leftovers means seven pairs of real tiles.
         if (unpaired.isEmpty()) {
            pairs = true;
         } else if (unpaired.size() % 2 == 0 && unpaired.size() <= 4) {
            // each okey may pair up with one unpaired tile
            for(index = 0; index < unpaired.size(); ++index) {
               // Example: leftovers [3 red, okey] both become null, so pairs holds. With [okey,
               // okey] the first okey finds no partner, but the second okey is nulled in its own
               // turn, so two okeys count as a pair.
               if (unpaired.get(index) != null && sameTile((Piece)unpaired.get(index), okey)) {
                  unpaired.set(index, null);

                  for(int other = 0; other < unpaired.size(); ++other) {
                     if (unpaired.get(other) != null && !sameTile((Piece)unpaired.get(other), okey)) {
                        unpaired.set(other, null);
                        break;
                     }
                  }
               }
            }

            pairs = true;

            for(index = 0; index < unpaired.size(); ++index) {
               if (unpaired.get(index) != null) {
                  pairs = false;
                  break;
               }
            }
         } else {
            pairs = false;
         }
      } else {
         pairs = false;
      }

      if (pairs) {
         return 1002;
      } else {
         // Otherwise every block of tiles between null slots must be a valid meld; the excluded
         // tile counts as an empty slot.
         int size = hand.size();
         // Collects the current block of consecutive tiles.
         ArrayList meld = new ArrayList();

         Piece piece;
         for(int position = 0; position < size; ++position) {
            // Unlike the filter above, only the excluded object itself is treated as empty here,
            // compared by identity.
            piece = hand.get(position) == excluded ? null : (Piece)hand.get(position);
            if (piece == null) {
               if (!meld.isEmpty()) {
                  boolean valid = canCompleteWith(meld, okey);
                  if (!valid) {
                     return 1000;
                  }
               }

               // skip consecutive empty slots
               int next;
               // next stops at the first real tile; setting position to next - 1 makes the loop's
               // increment land on it.
               for(next = position; next < size && (hand.get(next) == null || hand.get(next) == excluded); ++next) {
               }

               meld.clear();
               position = next - 1;
            } else {
               meld.add(piece);
               // A block also closes at index 9 even without a gap, so tiles at indexes 9 and 10
               // are always judged in separate blocks.
               if (position == 9) {
                  boolean valid = canCompleteWith(meld, okey);
                  if (!valid) {
                     return 1000;
                  }

                  meld.clear();
               }
            }
         }

         // The last block has no gap after it and is checked here.
         if (!meld.isEmpty()) {
            if (!canCompleteWith(meld, okey)) {
               return 1000;
            }
         }

         return 1001;
      }
   }

   /**
    * Returns the first (occurrence 1) or second (occurrence 2) tile with this number and color,
    * jokers included. It returns null for any other occurrence or when there are fewer matches.
    * Example: with two okey copies and occurrence 2, the later copy in list order is returned.
    */
   private static Piece findPiece(List tiles, int number, int color, int occurrence) {
      if (occurrence == 1) {
         Iterator iterator = tiles.iterator();

         while(iterator.hasNext()) {
            Piece piece = (Piece)iterator.next();
            if (piece.getNumber() == number && piece.getColor() == color) {
               return piece;
            }
         }
      }

      if (occurrence == 2) {
         boolean foundFirst = false;
         Iterator iterator = tiles.iterator();

         while(iterator.hasNext()) {
            Piece piece = (Piece)iterator.next();
            if (piece.getNumber() == number && piece.getColor() == color) {
               if (!foundFirst) {
                  foundFirst = true;
               } else {
                  return piece;
               }
            }
         }
      }

      return null;
   }

   /**
    * For each number from 1 to 13, takes the first tile of each color and keeps the set when it
    * has at least three colors. This gives at most one group of three or four tiles per number; a
    * second copy of a color is left for a later pass.
    */
   private static List findGroups(List tiles) {
      ArrayList groups = new ArrayList();
      HashSet colors = new HashSet();

      for(int number = 1; number <= 13; ++number) {
         List sameNumber = filterByRank(tiles, number);
         int size = sameNumber.size();
         if (size >= 3) {
            colors.clear();
            ArrayList group = new ArrayList();

            for(int position = 0; position < size; ++position) {
               Piece piece = (Piece)sameNumber.get(position);
               if (!colors.contains(piece.getColor())) {
                  group.add(piece);
                  colors.add(piece.getColor());
               }
            }

            if (group.size() >= 3) {
               groups.add(group);
            }
         }
      }

      return groups;
   }

   private static List filterByColor(List tiles, int color) {
      ArrayList result = new ArrayList();
      Iterator iterator = tiles.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         if (piece.getColor() == color) {
            result.add(piece);
         }
      }

      return result;
   }

   /**
    * Copies tiles and removes one element equal to each tile in toRemove, by Piece.equals.
    * Example: [5R, 5R] minus [5R] leaves [5R]. Both input lists are left as they were.
    */
   private static List removeTiles(List tiles, List toRemove) {
      LinkedList result = new LinkedList();
      Iterator iterator = tiles.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         result.add(piece);
      }

      iterator = toRemove.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         result.remove(piece);
      }

      return result;
   }

   private void expandBoards(List tiles, int okeyNumber, int okeyColor) {
      ArrayList melds = new ArrayList();
      // Sorting by number, then color, keeps each color's tiles ascending for run building. On the
      // first call this reorders this.pieces itself.
      Collections.sort(tiles, comparator);
      // Real okey tiles available to fill gaps; jokers are not counted.
      int okeyCount = countMatching(tiles, okeyNumber, okeyColor);
      // Colors are visited in this fixed order, which sets the order of the branches below.
      int[] colors = new int[]{2, 1, 4, 3};

      for(int colorIndex = 0; colorIndex < colors.length; ++colorIndex) {
         int color = colors[colorIndex];
         List sameColor = filterByColor(tiles, color);
         if (sameColor.size() >= 2) {
            // an ace may also follow the 13
            if (((Piece)sameColor.get(0)).getNumber() == 1 && ((Piece)sameColor.get(1)).getNumber() == 1) {
               // With two aces, one moves to the end and the other still starts a run. With one
               // ace, a new ace piece is appended instead, so the real ace stays first. Example:
               // 1, 12, 13 red becomes 1, 12, 13, 1, so 12-13-1 can form a run, and removeTiles
               // later removes the real ace equal to the added one.
               sameColor.add(sameColor.remove(0));
            } else if (((Piece)sameColor.get(0)).getNumber() == 1) {
               sameColor.add(new Piece(1, color));
            }
         }

         ArrayList run = new ArrayList();

         for(int position = 0; position < sameColor.size(); ++position) {
            Piece piece = (Piece)sameColor.get(position);
            // Okey tiles never extend a run directly; they are only used to fill gaps.
            if (piece.getNumber() != okeyNumber || piece.getColor() != okeyColor) {
               if (run.isEmpty()) {
                  run.add(piece);
               } else {
                  Piece last = (Piece)run.get(run.size() - 1);
                  // A duplicate of the last tile is skipped and does not break the run.
                  boolean duplicate = last.equals(piece);
                  if (!duplicate) {
                     if (last.getNumber() + 1 != piece.getNumber() && (last.getNumber() != 13 || piece.getNumber() != 1)) {
                        // a one-number gap can be filled with an okey
                        if (last.getNumber() + 2 == piece.getNumber() && okeyCount > 0) {
                           // Counting okeyCount down means a second gap takes the other copy: with
                           // two okeys, the first gap gets the second copy and the next gap gets
                           // the first. Example: run 4, 5 followed by 7 with one okey gives 4, 5,
                           // okey, 7.
                           Piece okey = findPiece(tiles, okeyNumber, okeyColor, okeyCount);
                           if (okey != null && !okey.isJoker()) {
                              run.add(okey);
                              run.add(piece);
                              // the run goes on through the filled gap, with one okey fewer
                              --okeyCount;
                              continue;
                           }
                        }

                        // The run ends here. addGroup keeps it only if it has three or more tiles
                        // and then clears it, the okey supply is reset for the next run, and the
                        // current tile starts that run. Only maximal runs are offered, not shorter
                        // stretches of them.
                        addGroup(melds, run);
                        okeyCount = countMatching(tiles, okeyNumber, okeyColor);
                        run.add(piece);
                     } else {
                        run.add(piece);
                     }
                  }
               }
            }
         }

         addGroup(melds, run);
      }

      // Same-number groups, including pairs completed with an okey, join the run candidates.
      List groups = buildMelds(tiles, okeyNumber, okeyColor);
      melds.addAll(groups);
      // No meld left: a copy of the board built on this path is stored, and this.board keeps the
      // melds taken higher up for the next branch.
      if (melds.isEmpty()) {
         TileHand complete = new TileHand();
         for(Iterator iterator = this.board.getMelds().iterator(); iterator.hasNext(); ) {
            complete.addMeld((List)iterator.next());
         }
         // Free tiles are worked out from the whole hand, not just the tiles left on this path.
         complete.updateFreeTiles(this.pieces);
         this.boards.add(complete);
      } else {
         Iterator iterator = melds.iterator();

         while(iterator.hasNext()) {
            List meld = (List)iterator.next();
            this.board.addMeld(meld);
            // Each branch recurses on the tiles minus this meld. Melds that do not overlap are
            // therefore taken on several paths in different orders, and the same set can be stored
            // more than once.
            List rest = removeTiles(tiles, meld);
            this.expandBoards(rest, okeyNumber, okeyColor);
            // Removing the last meld restores the working board before the next candidate is
            // tried.
            this.board.getMelds().remove(this.board.getMelds().size() - 1);
         }
      }

   }

   /**
    * True for a non-joker tile with this number and color; buildMelds uses it to keep okey tiles
    * out of pairs.
    */
   public static boolean matches(Piece piece, int number, int color) {
      if (piece.getNumber() == number && piece.getColor() == color && !piece.isJoker()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only the first argument's joker flag is checked, so sameTile(joker, okey) is false even when
    * the joker carries the okey's number and color.
    */
   public static final boolean sameTile(Piece piece, Piece other) {
      if (piece.getNumber() == other.getNumber() && piece.getColor() == other.getColor() && !piece.isJoker()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Checks that the tiles step up by one, with 13 followed by 1 allowed, letting each okey stand
    * for the next number. Color is not checked here; canCompleteWith does that.
    */
   public static final boolean canFormRun(List meld, Piece okey) {
      boolean hasWild = false;
      Iterator iterator = meld.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         if (sameTile(piece, okey) || piece.isJoker()) {
            hasWild = true;
         }
      }

      // Without an okey or joker, a sorted copy is checked, and a leading 1 moves to the end when
      // 13 is present, so 1, 12, 13 is read as 12, 13, 1. With a wild tile, the given order is
      // used as is.
      if (!hasWild) {
         ArrayList sorted = new ArrayList();

         for(Iterator copyIterator = meld.iterator(); copyIterator.hasNext(); ) {
            sorted.add(copyIterator.next());
         }

         Collections.sort(sorted, new PieceComparator());
         if (((Piece)sorted.get(0)).getNumber() == 1 && ((Piece)sorted.get(sorted.size() - 1)).getNumber() == 13) {
            sorted.add(sorted.remove(0));
         }

         meld = sorted;
      }

      Piece previous = null;
      Iterator runIterator = meld.iterator();

      while(runIterator.hasNext()) {
         Piece piece = (Piece)runIterator.next();
         if (sameTile(piece, okey)) {
            // the okey stands in for the next number
            if (previous != null) {
               int next = previous.getNumber() + 1;
               if (next > 13) {
                  next = 1;
               }

               previous = new Piece(next, previous.getColor());
            }
         } else {
            // Jokers reach this branch and are checked by the number they carry.
            if (previous != null && previous.getNumber() + 1 != piece.getNumber() && (previous.getNumber() != 13 || piece.getNumber() != 1)) {
               return false;
            }

            previous = piece;
         }
      }

      return true;
   }

   private static List filterByRank(List tiles, int number) {
      ArrayList result = new ArrayList();
      Iterator iterator = tiles.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         if (piece.getNumber() == number) {
            result.add(piece);
         }
      }

      return result;
   }

   /**
    * Sorts tiles in place, then collects groups in two passes. The second pass runs on what the
    * first left over, and only when the first found a group, so duplicates can form a second group
    * of the same number. Example: two each of 7R, 7B and 7Y give two groups.
    */
   private static List buildMelds(List tiles, int okeyNumber, int okeyColor) {
      Collections.sort(tiles, comparator);
      List melds = findGroups(tiles);
      List rest = difference(tiles, melds);
      if (!melds.isEmpty()) {
         List moreGroups = findGroups(rest);
         melds.addAll(moreGroups);
      }

      int okeyCount = countMatching(tiles, okeyNumber, okeyColor);
      if (okeyCount > 0) {
         List leftover = difference(tiles, melds);
         ArrayList pairs = new ArrayList();
         int size = leftover.size();
         Piece previous = null;

         int position;
         Piece piece;
         // Leftovers stay sorted by number, then color, so two tiles of one number and different
         // colors sit next to each other. Example: 9R, 9B gives a pair, while 9R, 9R does not.
         for(position = 0; position < size; ++position) {
            piece = (Piece)leftover.get(position);
            if (previous != null && previous.getNumber() == piece.getNumber() && previous.getColor() != piece.getColor() && !matches(previous, okeyNumber, okeyColor) && !matches(piece, okeyNumber, okeyColor)) {
               ArrayList pair = new ArrayList();
               pair.add(previous);
               pair.add(piece);
               pairs.add(pair);
            }

            previous = piece;
         }

         // complete each pair to a group with the okey
         Piece okey = findTile(tiles, okeyNumber, okeyColor);
         if (!okey.isJoker()) {
            Iterator iterator = pairs.iterator();

            while(iterator.hasNext()) {
               List pair = (List)iterator.next();
               if (okeyCount > 0) {
                  // The same okey tile is added to every pair. Each pair is a separate branch in
                  // expandBoards, and taking one removes that okey from the tiles the next level
                  // searches.
                  pair.add(okey);
               }
            }

            melds.addAll(pairs);
            return melds;
         }
      }

      return melds;
   }

   /**
    * Like removeTiles, but removes one equal element for every tile of every meld.
    */
   private static List difference(List tiles, List melds) {
      LinkedList result = new LinkedList();
      Iterator iterator = tiles.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         result.add(piece);
      }

      iterator = melds.iterator();

      while(iterator.hasNext()) {
         List meld = (List)iterator.next();
         Iterator meldIterator = meld.iterator();

         while(meldIterator.hasNext()) {
            Piece piece = (Piece)meldIterator.next();
            result.remove(piece);
         }
      }

      return result;
   }

   /**
    * Fewer than three tiles never form a meld. Okey tiles are ignored while checking color and
    * number, so they fit anywhere.
    */
   private static boolean canCompleteWith(List meld, Piece okey) {
      if (meld.size() >= 3) {
         boolean sameColor = true;
         Piece previous = null;
         Iterator iterator = meld.iterator();

         while(iterator.hasNext()) {
            Piece piece = (Piece)iterator.next();
            if (!sameTile(piece, okey)) {
               if (previous != null && previous.getColor() != piece.getColor()) {
                  sameColor = false;
                  break;
               }

               previous = piece;
            }
         }

         // One color, apart from okeys, means the meld must be a run.
         if (sameColor) {
            return canFormRun(meld, okey);
         }

         boolean sameNumber = true;
         Piece previousOfNumber = null;
         Iterator numberIterator = meld.iterator();

         while(numberIterator.hasNext()) {
            Piece piece = (Piece)numberIterator.next();
            if (!sameTile(piece, okey)) {
               if (previousOfNumber != null && previousOfNumber.getNumber() != piece.getNumber()) {
                  sameNumber = false;
                  break;
               }

               previousOfNumber = piece;
            }
         }

         if (!sameNumber) {
            return false;
         }

         // Otherwise it must be a group: three or four tiles of one number with no color repeated.
         // Example: 7R, 7B, okey is valid, but 7R, 7R, 7B is not.
         int size = meld.size();
         if (size < 3 || size > 4) {
            return false;
         }

         HashSet colors = new HashSet();
         Iterator colorIterator = meld.iterator();

         while(colorIterator.hasNext()) {
            Piece piece = (Piece)colorIterator.next();
            if (!sameTile(piece, okey)) {
               if (colors.contains(piece.getColor())) {
                  return false;
               }

               colors.add(piece.getColor());
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Counts non-joker tiles with this number and color.
    */
   private static int countMatching(List tiles, int number, int color) {
      int count = 0;
      Iterator iterator = tiles.iterator();

      while(iterator.hasNext()) {
         Piece piece = (Piece)iterator.next();
         if (piece.getNumber() == number && piece.getColor() == color && !piece.isJoker()) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Stores a copy of run when it has three or more tiles. The finally block empties run in both
    * cases, so the caller can start the next run in the same list.
    */
   private static boolean addGroup(List melds, List run) {
      boolean added;
      try {
         if (run.size() < 3) {
            added = false;
            return added;
         }

         ArrayList copy = new ArrayList();
         Iterator iterator = run.iterator();

         while(iterator.hasNext()) {
            Piece piece = (Piece)iterator.next();
            copy.add(piece);
         }

         melds.add(copy);
         added = true;
      } finally {
         run.clear();
      }

      return added;
   }

   /**
    * Returns the first tile with this number and color, jokers included, or null when there is
    * none.
    */
   private static Piece findTile(List tiles, int number, int color) {
      Iterator iterator = tiles.iterator();

      Piece piece;
      do {
         if (!iterator.hasNext()) {
            piece = null;
            return piece;
         }

         piece = (Piece)iterator.next();
      } while(piece.getNumber() != number || piece.getColor() != color);

      return piece;
   }

   /**
    * Runs the full search, then sorts the stored layouts with a HandComparator. A failing sort is
    * only reported on stderr, and the layouts keep search order. The first board is returned; an
    * empty list raises RuntimeException. piles may be null, as in Player.setInitialBoard.
    */
   public final TileHand solve(int okeyNumber, int okeyColor, Stack[] piles) {
      this.expandBoards(this.pieces, okeyNumber, okeyColor);
      try {
         Collections.sort(this.boards, new HandComparator(okeyNumber, okeyColor, piles));
      } catch (Exception e) {
         System.err.println("Failed to sort boards.");
      }

      if (this.boards.isEmpty()) {
         throw new RuntimeException("Board list is empty.");
      } else {
         return (TileHand)this.boards.get(0);
      }
   }
}
