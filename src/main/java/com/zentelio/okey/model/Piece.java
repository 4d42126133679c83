/*
 * Tile value with a number, a colour and a joker flag. Jokers equal each other whatever their
 * number and colour, and never equal a plain tile. Plain tiles match on number and colour, and
 * hashCode gives all jokers one shared value so equal pieces hash alike.
 */
package com.zentelio.okey.model;

import java.io.Serializable;

public final class Piece implements Serializable {

    private int number;
    private int color;
    private int jokerFlag;

    /**
     * The argument order is colour first, then number, which is the reverse of the field order.
     */
    public static final Piece of(int color, int number) {
        Piece piece = new Piece();
        piece.color = color;
        piece.number = number;
        return piece;
    }

    public static final Piece ofJoker(int color, int number) {
        Piece piece = new Piece();
        piece.jokerFlag = 1;
        piece.number = number;
        piece.color = color;
        return piece;
    }

    public final int getColor() {
        return color;
    }

    public final int getNumber() {
        return number;
    }

    public final boolean isJoker() {
        return jokerFlag == 1;
    }

    /**
     * Copies all three fields, joker flag included, into a new piece.
     */
    public final Piece copy() {
        Piece piece = new Piece();
        piece.number = number;
        piece.color = color;
        piece.jokerFlag = jokerFlag;
        return piece;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Piece)) {
            return false;
        }
        Piece piece2 = (Piece) obj;
        // ikiside okey ise true dönderilmeli
        if (isJoker() && piece2.isJoker()) {
        	return true;
        }
        // piece1 okey piece2 değil ise false dönderilmeli
        else if (isJoker() && !piece2.isJoker()) {
        	return false;
        }
        //piece1 okey değil ama 2 okey iste false dönderilmeli
        else if (!isJoker() && piece2.isJoker()) {
        	return false;
        }
        if (number == piece2.number && color == piece2.color) {
			return true;
		}
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, color 1 and number 5 give 31 * 32 + 5 = 997. All jokers are equal, so they
        // share one hash.
        int hash = 31 + color;
        hash = 31 * hash + number;
        return isJoker() ? 1 : hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (isJoker()) {
            builder.append("Joker ");
        }
        String colorStr = "NA";
        // Colours 1 to 4 get names and any other value prints NA; for example, colour 3 with
        // number 9 prints BLUE,9.
        switch (color) {
        case 1:
            colorStr = "RED";
            break;
        case 2:
            colorStr = "BLACK";
            break;
        case 3:
            colorStr = "BLUE";
            break;
        case 4:
            colorStr = "YELLOW";
            break;
        }
        builder.append(colorStr).append(",").append(number);
        return builder.toString();
    }

}
