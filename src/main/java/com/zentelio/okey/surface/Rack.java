/*
 * Models a two-row, twenty-slot tile rack: it stores pieces by slot index, maps touch coordinates
 * to slots, draws itself and turns the slot layout into melds. While a piece is dragged,
 * drawWithDrag runs each frame and records in selectedIndex, dropTarget and shiftPending the two
 * slots under the dragged tile's top corners. On release, dropPiece reads that state to put the
 * piece into an empty slot or shift an occupied run left or right, and it clears the state on
 * every path. toBoardModel then reads the final layout.
 */
package com.zentelio.okey.surface;

import android.graphics.Canvas;
import android.util.Log;

import com.zentelio.okey.game.Piece;
import com.zentelio.okey.game.TileHand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Rack implements Serializable {
	/**
	 * Slots 0 to 9 form the upper row and 10 to 19 the lower; RACK_SIZE / 2 serves as both row
	 * length and row boundary.
	 */
	private static final int RACK_SIZE = 20;

	private Piece[] pieces;

	private int width;
	private int height;
	private int originX = 0;
	private int originY;
	private int slotHeight;
	private int slotWidth;
	private int selectedIndex = -1;
	private int pieceCount = 0;
	private boolean shiftPending = false;
	/**
	 * Drag state passed from the last drawWithDrag frame to dropPiece; -1 means no slot.
	 */
	private int dropTarget = -1;

	/**
	 * The list fills slots 0 onward, so it may hold at most 20 pieces. Integer division sizes
	 * slots: width 400 gives slotWidth 40 and slotHeight 40 / 3 * 4 = 52.
	 */
	public Rack(int y, int width, int height, List<Piece> pieces) {
		this.originY = y;
		this.width = width;
		this.height = height;
		this.pieces = new Piece[RACK_SIZE];
		for (int i = 0; i < pieces.size(); i++) {
			this.pieces[i] = pieces.get(i);
		}
		this.pieceCount = pieces.size();
		this.slotWidth = this.width / (RACK_SIZE / 2);
		this.slotHeight = slotWidth / 3 * 4;
	}

	/**
	 * Shifts the occupied run starting at slot selected one place right, stopping at an empty
	 * slot, the row end or slot dropped, then puts the piece from dropped at selected. Example: A,
	 * B, C in slots 4 to 6, slot 7 empty, D in 12, selected 5: B and C move to 6 and 7, D lands in
	 * 5 and slot 12 is cleared.
	 */
	private void shiftPiecesRight(int selected, int dropped) {
		Log.d("AAAAA", "CCCCCCC");
		if (selected >= 0) {
			final int initialPosition = selected;
			final int limit = (selected >= RACK_SIZE / 2) ? RACK_SIZE : RACK_SIZE / 2;
			while (true) {
				if (selected + 1 < limit && pieces[selected + 1] != null && selected + 1 != dropped) {
					selected++;
				} else {
					break;
				}
			}

			Piece temp = pieces[dropped];
			boolean move = true;

			// temp already holds the moved piece; if the run ends just before dropped, the last
			// shift overwrites that old slot, so it must not be cleared afterwards.
			while (selected >= initialPosition) {
				if (selected + 1 == dropped) {
					move = false;
				}
				pieces[selected + 1] = pieces[selected];
				selected--;
			}

			pieces[initialPosition] = temp;
			if (move) {
				pieces[dropped] = null;
			}
		}
	}

	/**
	 * Compares by reference and returns the first matching slot, or -1.
	 */
	private int indexOf(Piece piece) {
		int index = -1;
		for (int i = 0; i < pieces.length; i++) {
			if (piece == pieces[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Index 13 gives column 3, in the lower half.
	 */
	private SlotPosition slotOrigin(int index) {
		int column = index % (RACK_SIZE / 2);
		int x = column * slotWidth;
		int y = index >= RACK_SIZE / 2 ? height / 2 : 0;
		return new SlotPosition(x + originX, y + originY);
	}

	/**
	 * Only x is cast before dividing. Example: slotWidth 40, x 130 in the lower half gives 3 + 10
	 * = 13. A y above originY returns -1; every other result is clamped to 0..19.
	 */
	public final int slotIndexAt(float x, float y) {
		if (y < originY) {
			return -1;
		}
		int index = (int) x / slotWidth;
		if (y > originY + height / 2) {
			index += RACK_SIZE / 2;
		}
		if (index >= pieces.length) {
			index = pieces.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		return index;
	}

	public final Piece pieceAt(int index) {
		return index < pieces.length && index >= 0 ? pieces[index] : null;
	}

	/**
	 * All 20 slots in order, nulls included, so list positions equal slot indices.
	 */
	public final List getPieces() {
		final List retVal = new ArrayList();
		for (final Piece piece : pieces) {
			retVal.add(piece);
		}
		return retVal;
	}

	public final void removePiece(Piece piece) {
		pieces[indexOf(piece)] = null;
		pieceCount = 14;
	}

	/**
	 * An occupied target slot is handled only while shiftPending is still set from the last
	 * drawWithDrag frame; otherwise the rack stays unchanged.
	 */
	public final void dropPiece(Piece dropped, float x, float y) {
		Log.d("AAAAA", "ABBB");
		Piece piece;
		try {
			int index = slotIndexAt(x, y);
			if (index < 0 || index >= pieces.length) {
				selectedIndex = -1;
				dropTarget = -1;
				shiftPending = false;
				return;
			}
			int initialIndex = indexOf(dropped);
			piece = pieces[index];
			if (piece == null) {
				// A piece not on the rack has index -1, so no old slot is cleared.
				if (initialIndex >= 0) {
					pieces[initialIndex] = null;
				}
				pieces[index] = dropped;
			} else if (shiftPending) {
				// Slot is taken: shift the neighbouring run toward the side with more free slots
				int leftSpace = 0, rightSpace = 0;
				// Both space counts treat the dragged piece's own slot as free, since it empties
				// when the piece moves; ties go to the right shift.
				int selected = selectedIndex;

				final int leftLimit = selected >= RACK_SIZE / 2 ? RACK_SIZE / 2 : 0;
				while (selected - 1 > leftLimit && pieces[selected - 1] != null && selected - 1 != initialIndex) {
					selected--;
				}

				while (selected - 1 >= leftLimit && (pieces[selected - 1] == null || selected - 1 == initialIndex)) {
					selected--;
					leftSpace++;
				}

				int dropSelect = dropTarget;
				final int rightLimit = (dropTarget < RACK_SIZE / 2) ? RACK_SIZE / 2 : RACK_SIZE;

				while (dropSelect + 1 < rightLimit && pieces[dropSelect + 1] != null && dropSelect + 1 != initialIndex) {
					dropSelect++;
				}

				while (dropSelect + 1 < rightLimit && (pieces[dropSelect + 1] == null || dropSelect + 1 == initialIndex)) {
					dropSelect++;
					rightSpace++;
				}

				// No free slot on either side: the drop is abandoned and no slot changes.
				if (leftSpace == 0 && rightSpace == 0) {
					selectedIndex = -1;
					dropTarget = -1;
					shiftPending = false;
					return;
				}

				if (leftSpace > rightSpace) {
					selected = selectedIndex;
					Log.d("AAAAA", "DDDDD");
					if (selected >= 0) {
						final int finalIndex = selected;
						final int limit = (selected >= RACK_SIZE / 2) ? RACK_SIZE / 2 : 0;

						// Mirror of shiftPiecesRight. Example: A, B in slots 3 and 4, slot 2
						// empty, D in 15, selectedIndex 4: A and B move to 2 and 3, D lands in 4
						// and slot 15 is cleared.
						while (selected - 1 >= limit && pieces[selected - 1] != null && selected - 1 != initialIndex) {
							selected--;
						}

						Piece temp = pieces[initialIndex];
						boolean move = true;

						while (selected <= finalIndex) {
							if (selected - 1 == initialIndex) {
								move = false;
							}
							pieces[selected - 1] = pieces[selected];
							selected++;
						}
						pieces[finalIndex] = temp;
						if (move) {
							pieces[initialIndex] = null;
						}
					}
				} else {
					shiftPiecesRight(dropTarget, initialIndex);
				}
			}
		} catch (Throwable e) {
			selectedIndex = -1;
			dropTarget = -1;
			shiftPending = false;
			return;
		}

		selectedIndex = -1;
		dropTarget = -1;
		shiftPending = false;
	}

	/**
	 * Draws two half-height rack bands, then every piece except draggedPiece, highlighting
	 * non-joker pieces whose number and color match okeyNumber and okeyColor.
	 */
	public final void drawWithDrag(Piece draggedPiece, float pickedX, float pickedY, float dragTargetX, float dragTargetY, Canvas canvas, int okeyNumber, int okeyColor) {
		Log.d("AAAAA", "ABBB");
		TileRenderer.rackDrawable.setBounds(originX, originY, originX + width, originY + height / 2);
		TileRenderer.rackDrawable.draw(canvas);
		TileRenderer.rackDrawable.setBounds(originX, originY + height / 2, originX + width, originY + height);
		TileRenderer.rackDrawable.draw(canvas);
		for (int i = 0; i < pieces.length; i++) {
			SlotPosition origin = slotOrigin(i);
			if (pieces[i] != null && pieces[i] != draggedPiece) {
				if (pieces[i].getNumber() == okeyNumber && pieces[i].getColor() == okeyColor && !pieces[i].isJoker()) {
					TileRenderer.drawHighlightedTile(canvas, origin.x, origin.y, slotWidth, slotHeight, pieces[i]);
				} else {
					TileRenderer.drawPlainTile(canvas, origin.x, origin.y, slotWidth, slotHeight, pieces[i]);
				}
			}
		}
		if (draggedPiece != null) {
			Log.d("AAAAA", "ABBB");
			SlotPosition position = null;
			for (int i = 0; i < pieces.length; i++) {
				if (draggedPiece == pieces[i]) {
					position = slotOrigin(i);
					break;
				}
			}
			if (position != null) {
				// The tile keeps its grab offset: slot x 120, picked x 130 and finger x 300 give
				// drawX 300 - (130 - 120) = 290.
				int drawX = (int) dragTargetX - ((int) pickedX - position.x);
				int drawY = (int) dragTargetY - ((int) pickedY - position.y);
				int rightCornerX = drawX + slotWidth;
				TileRenderer.drawPlainTile(canvas, drawX, drawY, slotWidth, slotHeight, draggedPiece);
				// The slots under the tile's top-left and top-right corners are the candidates; in
				// a row's last slot, 9 or 19, both are the same.
				selectedIndex = slotIndexAt(drawX, drawY);
				dropTarget = slotIndexAt(rightCornerX, drawY);
				shiftPending = false;
				if (selectedIndex == (RACK_SIZE / 2 - 1)) {
					dropTarget = selectedIndex;
				} else if (selectedIndex == (RACK_SIZE - 1)) {
					dropTarget = selectedIndex;
				}
				Piece selectedPiece = pieceAt(selectedIndex);
				Piece droppedPiece = pieceAt(dropTarget);
				// Markers show only when both candidate slots hold other pieces.
				if (selectedPiece == null || droppedPiece == null || draggedPiece == selectedPiece || draggedPiece == droppedPiece) {
					return;
				}
				// In the upper row the tile's top must lie less than a quarter slot height below
				// originY; markerLimitY 0 turns this check off for the lower row.
				final int markerLimitY = (selectedIndex >= RACK_SIZE / 2) ? 0 : originY + slotHeight / 4;
				if (drawY >= markerLimitY && markerLimitY != 0) {
					return;
				}

				SlotPosition selectedPosition = slotOrigin(selectedIndex);
				SlotPosition dropPosition = slotOrigin(dropTarget);

				canvas.drawRect(selectedPosition.x, selectedPosition.y, selectedPosition.x + slotWidth, selectedPosition.y + 10, TileRenderer.targetPaint);
				canvas.drawRect(dropPosition.x, dropPosition.y, dropPosition.x + slotWidth, dropPosition.y + 10, TileRenderer.targetPaint);
				// Each frame clears this flag first, so it holds only while the markers show.
				shiftPending = true;
			}
		}
	}

	public final void popPiece(Piece piece, int index) {
		pieces[index] = piece;
		pieceCount = 15;
	}

	public final int getSlotHeight() {
		return slotHeight;
	}

	public final Piece pieceAtPosition(float x, float y) {
		int i = slotIndexAt(x, y);
		return (i >= 0 && i < pieces.length) ? pieces[i] : null;
	}

	public final int getSlotWidth() {
		return slotWidth;
	}

	public final int getPieceCount() {
		return pieceCount;
	}

	/**
	 * Consecutive pieces form one meld, split at empty slots and at each row end. Example: pieces
	 * in slots 0-2, 4-9 and 10-11 give three melds, the second closed at slot 9 although slot 10
	 * is filled.
	 */
	public final TileHand toBoardModel() {
		TileHand model = new TileHand();
		List sequence = new ArrayList();
		for (int index = 0, pieceLength = pieces.length; index < pieceLength; index++) {
			Piece piece = pieces[index];
			if (piece != null) {
				sequence.add(piece);
			} else if (!sequence.isEmpty()) {
				model.addMeld(sequence);
				sequence = new ArrayList();
			}
			if (index == (RACK_SIZE / 2 - 1) && piece != null && !sequence.isEmpty()) {
				model.addMeld(sequence);
				sequence = new ArrayList();
			}
			if (index == (RACK_SIZE - 1) && piece != null && !sequence.isEmpty()) {
				model.addMeld(sequence);
				sequence = new ArrayList();
			}
		}
		return model;
	}
}
