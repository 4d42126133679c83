package com.zentelio.okey.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Runs the solver algorithm, finds the series and independent pieces.
 * Uses Board class to put together the status of a solution from the input.
 */
public final class HandSolver {
	/**
	 * solve resets solutions and root, so each call sorts only the boards of its own hand.
	 */
	private List fullHand;
	private Board root;
	private List solutions = new LinkedList();

	/**
	 * Builds same-number groups. Pieces equal to the okey are removed; at most one is used,
	 * appended to every pair. Pairs without it are dropped, e.g. [7,7] becomes [7,7,okey].
	 */
	private static List findGroups(Piece indicator, List input) {
		List retval = new LinkedList();
		int okeys = 0;
		List pieces = copyPieces(input);
		Piece okey = successor(indicator);
		
		okeys = removeMatching(okey, pieces);
		if(okeys>0)
			okeys=1;
		else
			okeys=0;

		int pieceNumber = -1;
		// Sorted by number only, so equal numbers are adjacent; contains skips a second equal
		// piece.
		Collections.sort(pieces, new PieceComparator());
		List cur = new LinkedList();
		
		for(Iterator i=pieces.iterator(); i.hasNext(); ) {
			Piece piece = (Piece)i.next();
			if(piece.getNumber()==pieceNumber) {
				if(!cur.contains(piece))
					cur.add(piece);
				continue;
			}
			// push last set
			pieceNumber = piece.getNumber();
			if(cur.size()>1) {
				retval.add(copyPieces(cur));
			}
			cur.clear();
			cur.add(piece);
		}
		// push last set
		if(cur.size()>1)
			retval.add(copyPieces(cur));
		
		// Walks backwards so remove(i) does not shift unvisited entries.
		for(int i=retval.size()-1; i>=0; i--) {
			List group = (List)retval.get(i);
			if(group.size() != 2)
				continue;
			if(okeys>0)
				group.add(okey);
			else
				retval.remove(i);
		}
		
		return retval;
	}
	
	/**
	 * Shallow copy: the same Piece objects.
	 */
	private static List copyPieces(List input) {
		List retval = new LinkedList();
		for(Iterator i=input.iterator(); i.hasNext(); )
			retval.add(i.next());

		return retval;
	}
	
	/**
	 * start and end are inclusive; each piece is copied.
	 */
	private static List copyRange(List from, int start, int end) {
		List retval = new LinkedList();
		for(int i=start; i<=end; i++) {
			Piece p = (Piece)from.get(i);
			p = p.copy();
			retval.add(p);
		}
		
		return retval;
	}
	
	
	/**
	 * Collects the pieces of one suit from the hand, together with the okey pieces.
	 * 
	 * @param hand the pieces to filter
	 * @param colorIndex the suit to collect
	 * @param okey the okey piece
	 * @return the pieces of the suit and the okey pieces
	 */
	private static List filterSuit(List hand, int colorIndex, Piece okey) {
		List retval = new LinkedList();
		
		for(Iterator i=hand.iterator(); i.hasNext(); ) {
			Piece p = (Piece)i.next();
			if(	(p.getColor()==colorIndex) || 
				(p.equals(okey))) {
				retval.add(p);
			}
		}
		
		return retval;
	}
	
	/**
	 * Depth-first: each candidate run or group is recorded on root and the search goes on with the
	 * rest of the hand. Colors are tried in the order 2, 1, 4, 3.
	 */
	private void search(List hand, Piece indicator, List takePiece) {
		Piece okey = successor(indicator);
		List series = new LinkedList();
		int colors[] = {2, 1, 4, 3};
		
		for(int i=0; i<colors.length; i++) {
			List mySuit = filterSuit(hand, colors[i], okey);
			moveDuplicatesToEnd(mySuit, okey);
			List seq = findSequences(mySuit, okey);
			series.addAll(seq);
		} // for
		
		List sets = findGroups(indicator, hand);
		
		List choices = null;
		if(sets.isEmpty()&&series.isEmpty()) {
			choices = Collections.EMPTY_LIST;
		} else {
			choices = new ArrayList();
			choices.addAll(series);
			choices.addAll(sets);
		}
		
		if(choices.isEmpty()) {
			// Free tiles come from the full hand stored by solve, less the series on this path.
			Board board = new Board(indicator);
			board.setSeries(new LinkedList(root.getSeries()));
			board.updateFreeTiles(fullHand);
			solutions.add(board);
			/*
			 * a terminal state has been found.
			 * update the free pieces on this node
			 * and report to the top node.
			 */
		} else {
			for(Iterator i=choices.iterator(); i.hasNext(); ) {
				List choice = (List)i.next();
				root.getSeries().add(choice);
				search(subtract(hand, choice), indicator, takePiece);
				root.getSeries().remove(root.getSeries().size()-1);
			}
		}
	}
	
	/**
	 * For runs of 5 or more, where a piece at index 2 to size-3 appears twice, adds two runs
	 * sharing it: 3-4-5-6-7 with two 5s adds 3-4-5 and 5-6-7. The long run stays.
	 */
	private static void splitSequences(List series, List pieces) {
		List newSeries = new LinkedList();
		for(Iterator i=series.iterator(); i.hasNext(); ) {
			List seq = (List)i.next();
			if(seq.size()<5)
				continue;
			int size = seq.size();
			for(int j=2; j<=size - 3; j++) {
				Piece p = (Piece)seq.get(j);
					if(countOf(pieces, p) == 2) {
						List ser1 = copyRange(seq, 0, j);
						List ser2 = copyRange(seq, j+1, seq.size() -1);
						ser2.add(0, p.copy());
						newSeries.add(ser1);
						newSeries.add(ser2);
					}
			}
		} // outer
		series.addAll(newSeries);
	}
	
	/**
	 * Removes non-joker pieces matching color and number from the list and returns how many.
	 */
	private static int removeMatching(Piece toRemove, List from) {
		int okeys = 0;
		for(int j=from.size()-1; j>=0; j--) {
			Piece p = (Piece)from.get(j);
			if(	(p.getNumber()==toRemove.getNumber()) &&
				(p.getColor()==toRemove.getColor()) &&
				(!p.isJoker())) {
				okeys++;
				from.remove(j);
			}
		}
		
		return okeys;
	}
	
	/**
	 * Returns a new node whose series are the pairs found in the hand
	 * and whose free tiles are the remaining pieces.
	 * 
	 * @param hand the pieces of the hand
	 * @param indicator the indicator
	 * @return the new node
	 */
	public static Board createNode(List hand, Piece indicator) {
		// Equal pieces pair up through the set; a third copy starts over, so three equal pieces
		// give one pair and one free tile. Depends on Piece equals and hashCode.
		Set set = new HashSet();
		List dups = new LinkedList();
		for(Iterator i=hand.iterator(); i.hasNext(); ) {
			Piece p = (Piece)i.next();
			if(set.contains(p)) {
				// a pair added to dups
				List pair = new LinkedList();
				set.remove(p);
				pair.add(p);
				pair.add(p.copy());
				dups.add(pair);
			} else {
				set.add(p);
			}
		}
		
		Board retval = new Board(indicator);
		retval.updateFreeTiles(new LinkedList(set));
		retval.setSeries(dups);
		
		return retval;
	}
	
	/**
	 * Removes one equal element per piece of what; pieces not present are ignored.
	 */
	private static List subtract(List from, List what) {
		List retval = new LinkedList();
		for(Iterator i=from.iterator(); i.hasNext(); )
			retval.add(i.next());

		for(Iterator i=what.iterator(); i.hasNext(); ) {
			retval.remove(i.next());
		}
		return retval;
	}
	
	/**
	 * Same color, number plus one, 13 wraps to 1.
	 */
	public static Piece successor(Piece p) {
		int number = p.getNumber()+1;
		if(number>13)
			number=1;
		int color = p.getColor();
		return Piece.of(color, number);
	}
	
	
	private static int countOf(Collection where, Piece what) {
		int retval = 0;
		for(Iterator i=where.iterator(); i.hasNext(); ) {
			Piece p = (Piece)i.next();
			if(p.equals(what))
				retval++;
		}
		return retval;
	}
	
	/**
	 * Solve the hand.
	 * 
	 * @param hand the pieces of the hand
	 * @param indicator the indicator
	 * @return the best solution, or null when none was found
	 */
	public final Board solve(List hand, Piece indicator) {
		// Returns the first board by BoardComparator, or null when the search stored none.
		Board retval = null;
		this.fullHand = hand;
		this.solutions = new LinkedList();
		root = new Board(indicator);
		search(hand, indicator, null);
		Collections.sort(this.solutions, new BoardComparator(null, indicator));
		if(!this.solutions.isEmpty()) {
			retval = (Board)this.solutions.get(0);
		}
		
		return retval;
	}
	
	/**
	 * search passes the okey here. With more than two pieces and a single 1 of the first piece's
	 * color, a second 1 is appended so a run can reach 13-1. Duplicates shift to the end: 1,1,2,3
	 * becomes 1,2,3,1.
	 */
	private static void moveDuplicatesToEnd(List input, Piece indicator) {
		Collections.sort(input, new PieceComparator());
		if(input.size()>2) {
			Piece p = (Piece)input.get(0);
			if (countOf(input, Piece.of(p.getColor(), 1)) == 1 && indicator.getNumber() != 1) {
				input.add(Piece.of(p.getColor(), 1));
			}
		}
		
		final int size = input.size();
		for(int i=0; i<size-1; i++) {
			Piece current = (Piece)input.get(i);
			Piece next = (Piece)input.get(i+1);
			if(!current.equals(next))
				continue;
			// move me to the last index
			for(int j=i; j<size-1; j++) {
				input.set(j, input.get(j+1));
			}
			input.set(size-1, next);
		}
	}

	/**
	 * Finds sequences in a list of pieces. A sequence has at least 3 pieces.
	 * 
	 * @param input input list of pieces
	 * @param okey the okey piece
	 * @return list of sequences, or an empty list.
	 */
	private static List findSequences(List input, Piece okey) {
		// The suit's okeys are taken out here and each can fill a single gap, e.g. 4,6 becomes
		// 4,okey,6. A wrap is allowed only as the last step: 12-13-1 is kept, but 2 is not added
		// after 13-1.
		int okeys = removeMatching(okey, input);

		Piece current, last;
		List sequences = new LinkedList();
		List cur = new LinkedList();
		int size = input.size();
		for(int i=0; i<size; i++) {
			current = (Piece)input.get(i);
			if(cur.isEmpty()) {
				cur.add(current);
				continue;
			} // cur empty
			
			last = (Piece)cur.get(cur.size()-1);
			// if equal pieces, ignore
			if(last.equals(current))
				continue;
			// if a sequence one way or other
			if(	((last.getNumber()+1)==current.getNumber())||
				((last.getNumber()==13)&&current.getNumber()==1)) {
				// do not continue a sequence past a wrap from 13 to 1
				if(cur.size()>=2) {
					if(((Piece)cur.get(cur.size()-2)).getNumber() == 13)
						continue;
				}
				cur.add(current);
			} else if(	((last.getNumber()+2)==current.getNumber())||
					((last.getNumber()==12)&&current.getNumber()==1)) {
			if(okeys>0) {
					// add okey to the end
					cur.add(okey.copy());
					cur.add(current);
					okeys--;
				} else {
					if(cur.size()>=3) {
						sequences.add(copyPieces(cur));
					}
					cur.clear();
					cur.add(current);
				}
			} else {
				if(cur.size()>=3) {
					sequences.add(copyPieces(cur));
				}
				cur.clear();
				cur.add(current);
			}
		} // all input
		
		// copy to output if cur is long enough
		if(cur.size()>=3) {
			sequences.add(copyPieces(cur));
			cur.clear();
		}
		
		// Splits using the suit's pieces after the okeys were removed.
		splitSequences(sequences, input);
		
		return sequences;
	}
	
	/**
	 * Okeys are always kept; other pieces cancel in equal pairs. True when nothing is left, all
	 * leftovers are okeys, or exactly half are, e.g. one piece and one okey.
	 */
	private static boolean canFinish(List groups, Piece okey) {
		List unpaired = new ArrayList();
		for(Iterator i=groups.iterator(); i.hasNext(); ) {
			for(Iterator j=((List)i.next()).iterator(); j.hasNext(); ) {
				Piece p = (Piece)j.next();
				if(p.equals(okey)) {
					unpaired.add(p);
				} else {
					if(unpaired.contains(p)) {
						unpaired.remove(p);
					} else {
						unpaired.add(p);
					}
				}
			}
		}

		int leftover = unpaired.size();
		if(leftover!=0) {
			int okeyCount = 0;
			for(Iterator i=unpaired.iterator(); i.hasNext(); ) {
				Piece piece = (Piece)i.next();
				if(piece.equals(okey)) {
					okeyCount++;
				}
			}
			// all of them are OKEY, or complementers
			if(okeyCount==leftover || okeyCount==leftover-okeyCount)
				return true;
			else
				return false;
		}
		
		// if there is no free piece at all, we have a deal
		return true;
	}
	
	/**
	 * Is this a sequence? The okey pieces act as jokers.
	 * If the pieces wrap as 12,1 or 13,1 then the 1 is moved to the end.
	 * After that if sequential, accept, and if reached a jump
	 * checks okeys to see if we can fill the break. If so
	 * continue, if not, return false.
	 * 
	 * @param input the pieces to check
	 * @param okey the okey piece
	 * @return true when the pieces form a sequence
	 */
	private static boolean isSequence(List input, Piece okey) {
		// Changes input: removes okeys, sorts, and may move a leading 1 to the end, so 1,12,13 is
		// checked as 12,13,1.
		int okeys = removeMatching(okey, input);
		Piece previous = null;
		
		Collections.sort(input, new PieceComparator());
		if(input.size()>=2)
			if((((Piece)input.get(0)).getNumber()==1)&&(((Piece)input.get(input.size()-1)).getNumber()==13)) {
				Piece last = (Piece)input.remove(0);
				input.add(last);
			} else if((((Piece)input.get(0)).getNumber()==1)&&(((Piece)input.get(input.size()-1)).getNumber()==12)&&(okeys>0)){
				Piece last = (Piece)input.remove(0);
				input.add(last);
			}
		int size = input.size();
		for(int i=0; i<size; i++) {
			if(previous==null) {
				previous = (Piece)input.get(i);
			} else {
				Piece current = (Piece)input.get(i);
				// regular sequence found?
				if(current.getNumber() == previous.getNumber()+1) {
					previous = (Piece)input.get(i);
					continue;
				}
				if(	(current.getNumber() == previous.getNumber()+2) && 
					(okeys>0)) {
					okeys--;
					previous = (Piece)input.get(i);
					continue;
				}

				if((current.getNumber() == 1)&& (previous.getNumber() == 13)) {
					previous = (Piece)input.get(i);
					continue;
				}

				if((current.getNumber() == 1)&& (previous.getNumber() == 12)&& (okeys>0)) {
					okeys--;
					previous = (Piece)input.get(i);
					continue;
				}
				
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check all pieces except okey, returns true when they are all different colors.
	 * @param input the pieces to check
	 * @param okey the okey piece
	 * @return true for a group of 3 or 4 pieces with different colors
	 */
	private static boolean isGroup(List input, Piece okey) {
		// Checks colors only; evaluateFinish pairs it with sameNumber.
		final int size = input.size();
		if(size<3||size>4)
			return false;
		
		Set colors = new HashSet();
		for(Iterator i=input.iterator(); i.hasNext(); ) {
				Piece p = (Piece)i.next();
				if (p.equals(okey)) {
					continue;
				}
				if (colors.contains(p.getColor())) {
					return false;
				}
				colors.add(p.getColor());
		}

		return true;
	}
	
	/**
	 * Check all pieces except okey, returns true when the pieces have same color.
	 * @param input the pieces to check
	 * @param okey the okey piece
	 * @return true when the pieces have the same color
	 */
	private static boolean sameSuit(List input, Piece okey) {
		Piece previous = null;
		for(Iterator i=input.iterator(); i.hasNext(); ){
			Piece current = (Piece)i.next();
			if(current.equals(okey))
				continue;
			if((previous != null)&&(previous.getColor() != current.getColor()))
				return false;
			previous = current;
		}
		
		return true;
	}
	
	/**
	 * Check all pieces except okey, returns true when the pieces have same number.
	 * @param input the pieces to check
	 * @param okey the okey piece
	 * @return true when the pieces have the same number
	 */
	private static boolean sameNumber(List input, Piece okey) {
		Piece previous = null;
		for(Iterator i=input.iterator(); i.hasNext(); ){
			Piece current = (Piece)i.next();
			if(current.equals(okey))
				continue;
			if((previous != null)&&(previous.getNumber() != current.getNumber()))
				return false;
			previous = current;
		}
		
		return true;
	}
	
	/**
	 * Calculates the end of game.
	 * 
	 * Return values:
	 * 0- the hand does not finish.
	 * 1- every series is valid and the piece is a normal piece.
	 * 2- every series is valid and the piece is the OKEY.
	 * 3- the free pieces pair up and the piece is a normal piece.
	 * 4- the free pieces pair up and the piece is the OKEY.
	 *
	 * @param piece dumped piece.
	 * @param series the series of one hand
	 * @param indicator the indicator
	 * @return the evaluation code
	 */
	public static int evaluateFinish(Piece piece, List series, Piece indicator) {
		// Works on copies because isSequence changes its input.
		int retval = 0;
		List copies = new LinkedList();
		for(Iterator i=series.iterator(); i.hasNext(); ) {
			List group = (List)i.next();
			copies.add(copyPieces(group));
		}
		
		int count=0;
		for(Iterator i=copies.iterator(); i.hasNext(); ) {
			List group = (List)i.next();
			count+=group.size();
		}
		
		// Only a total of exactly 14 pieces can finish; pairing is checked first, so codes 3 and 4
		// take precedence.
		if(count == 14) {
			Piece okey = HandSolver.successor(indicator);
			if(canFinish(copies, okey)) {
				return piece.equals(okey) ? 4 : 3;
				
			} else { // cannot finish
				for(Iterator i=copies.iterator(); i.hasNext(); ) {
					List group = (List)i.next();
					// size needs to be 3 or more
					if(group.size()<3)
						return retval;
					// A series of one color is judged only as a sequence, never as a group.
					if( sameSuit(group, okey) ) {
						if (!isSequence(group, okey)) {
							return retval;
						}
					} else if(	sameNumber(group, okey) &&
								isGroup(group, okey)		) {
						continue;
					} else {
						return retval;
					}
				} // all groups
				
				// all groups are in place, now which one is it?
				return piece.equals(okey) ? 2 : 1;
			}
		}
		
		return retval;
	}
	
}
