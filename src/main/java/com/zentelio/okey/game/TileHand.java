/*
 * Holds one arrangement of tiles as melds plus leftover free tiles. Callers add the melds first
 * and then pass the whole hand to updateFreeTiles, which subtracts the meld tiles.
 */
package com.zentelio.okey.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class TileHand implements Serializable {

	private List freeTiles = new ArrayList();
	private List melds = new ArrayList();

	public final void sortFreeTiles() {
		Collections.sort(freeTiles, new PieceComparator());
	}

	public final void addMeld(List arr) {
		melds.add(arr);
	}

	public final int countTiles() {
		int total = freeTiles.size();
		for (Iterator iterator = melds.iterator(); iterator.hasNext();) {
			List arr = (List) iterator.next();
			total += arr.size();
		}
		return total;
	}

	/**
	 * Each meld tile removes one equal entry, so a tile given twice but melded once stays free
	 * once.
	 */
	public final void updateFreeTiles(List list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Piece piece = (Piece) iterator.next();
			freeTiles.add(piece);
		}
		for (Iterator iterator = melds.iterator(); iterator.hasNext();) {
			List arr = (List) iterator.next();
			for (Iterator iterator2 = arr.iterator(); iterator2.hasNext();) {
				Piece piece = (Piece) iterator2.next();
				freeTiles.remove(piece);
			}
		}
	}

	/**
	 * Returns the live list, so sortFreeTiles and edits made by callers change the same list.
	 */
	public final List getFreeTiles() {
		return freeTiles;
	}

	public final List getMelds() {
		return melds;
	}

    @Override
    public final String toString() {
        return "----------------------------------------------------"
				+ "\n\t\t" + melds + "\t\t FREE (" + freeTiles.size() + ")"
				+ freeTiles + "\n";
	}

}
