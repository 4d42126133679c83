/*
 * Orders pieces by number only, so pieces with the same number compare as 0 whatever their color.
 */
package com.zentelio.okey.model;

import java.util.Comparator;

final class PieceComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		Piece p1, p2;
		
		p1 = (Piece)arg0;
		p2 = (Piece)arg1;
		if(p1.getNumber()<p2.getNumber())
			return -1;
		if(p1.getNumber()>p2.getNumber())
			return +1;
		return 0;
	}
}
