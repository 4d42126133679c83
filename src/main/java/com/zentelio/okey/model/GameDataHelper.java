package com.zentelio.okey.model;

import com.zentelio.okey.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Game model access 
 */
public final class GameDataHelper {
	/**
	 * The given seat gets a fifteenth piece and the first turn.
	 */
	public static GameData newGame(int player) {
		Random random = new Random();
		// Color is 1 to 4 and number 1 to 13.
		Piece indicator = Piece.of(random.nextInt(4)+1, random.nextInt(13)+1);

		// Two copies of each color 1 to 4 and number 1 to 13 make 104 pieces; two jokers make 106.
		// If remove finds the indicator, 105 stay, and dealing 57 leaves 48.
		List deck = new LinkedList();
		for (int col=1; col<=4; col++) {
			for(int num=1; num<=13; num++) {
				deck.add(Piece.of(col, num));
				deck.add(Piece.of(col, num));
			}
		}
		// two okey item to the pile
		deck.add(successor(indicator));
		deck.add(successor(indicator));
		// removing the indicator
		deck.remove(indicator);
		
		Collections.shuffle(deck);
		
		List hands = new ArrayList();
		List discards = new ArrayList();
		for (int j=0; j<4; j++) {
			hands.add(new ArrayList());
			discards.add(new ArrayList());
		}
		
		// Deals round-robin from the front, one piece per seat per pass.
		for (int i=0; i<14; i++) {
			for (int j=0; j<4; j++) {
				((List)hands.get(j)).add(deck.remove(0));
			}
		}
		
		((List)hands.get(player)).add(deck.remove(0));
		GameData gameData = new GameData();
		gameData.setDeck(deck);
		gameData.setHands(hands);
		gameData.setDiscards(discards);
		gameData.setIndicator(indicator);
		gameData.setOkey(HandSolver.successor(indicator));
		gameData.setTurn(player);

		return gameData;
	}
	
	/**
	 * Unlike HandSolver.successor this builds a joker piece; e.g. indicator 13 gives number 1 in
	 * the same color.
	 */
	private static Piece successor(Piece indicator) {
		int color = indicator.getColor();
		int number = indicator.getNumber()+1;
		if(number>13)
			number=1;
		return Piece.ofJoker(color, number);
	}
	
	/**
	 * Drop the piece to the player's discards according to the turn.
	 * If it is not the turn of this player, return false.
	 * 
	 * @param player the index of the player who wants to drop the piece.
	 * @param piece the drop piece.
	 * @return true when the piece was dropped.
	 */
	public static boolean dropPiece(GameData gameData, int player, Piece piece) {
		// The hand is read before the checks, so a seat outside 0 to 3 throws instead of returning
		// false.
		List hand = (List)gameData.getHands().get(player);
		// Dropping needs 15 pieces and drawing needs 14, so each turn is draw first, then drop.
		if(	gameData.getTurn()!=player ||
			hand == null ||
			hand.size() != 15 ||
			!hand.remove(piece)) {
			AppLog.warn("GameDataHelper","DROP Piece not allowed for player "+player+", piece"+piece);
			return false;
		}
		// player drops a card
		((List)gameData.getDiscards().get(player)).add(piece);
		
		int newTurn = player + 1;
		if(newTurn>3)
			newTurn = 0;
		
		gameData.setTurn(newTurn);
		return true;
	}
	
	public static boolean drawFromDeck(GameData gameData, int player, Piece piece) {
		List hand = (List)gameData.getHands().get(player);
		if(	gameData.getTurn()!=player ||
			hand == null ||
			hand.size() != 14) {
			AppLog.warn("GameDataHelper","PICK NEW not allowed for player "+player+", piece"+piece);
			return false;
		}
		
		// check the top piece, then remove it
		Piece top = (Piece)gameData.getDeck().get(0);
		if(top.equals(piece)) {
			gameData.getDeck().remove(0);
			((List)gameData.getHands().get(player)).add(piece);
			return true;
		} else {
			AppLog.warn("GameDataHelper","PICK NEW "+piece+" Inconsistent game state");
			return false;
		}
	}
	
	public static boolean takeDiscard(GameData gameData, int player, Piece piece) {
		List hand = (List)gameData.getHands().get(player);
		if(	gameData.getTurn()!=player ||
			hand == null ||
			hand.size() != 14) {
			return false;
		}
		
		// check the previous player's last discard, then remove it
		int previous = player-1;
		if(previous<0)
			previous = 3;
		List discards = (List)gameData.getDiscards().get(previous);
		// The last discard is removed only when it matches; an empty pile throws.
		Piece top = (Piece)discards.get(discards.size()-1);
		if(top.equals(piece)) {
			discards.remove(discards.size()-1);
			((List)gameData.getHands().get(player)).add(piece);
			return true;
		} else {
			return false;
		}
	}
}
