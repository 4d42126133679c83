/*
 * Draws the single-player table and turns touches on it into moves for seat 0. The rack is kept in
 * slots, an array of positions separate from the hand list, and drawing and hit-testing turn slot
 * indexes into pixels through layout. Rearranging the rack changes only slots, while draws,
 * discards and finishes go through GameDataHelper or HandSolver first and change slots only when
 * those accept. Results go out through the ControllerListener. setRules, setListener, computed
 * layout sizes and setGame must all be in place before the first draw or touch, since onDraw and
 * onTouchEvent check only that table is set.
 */
package com.zentelio.okey.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zentelio.okey.model.Board;
import com.zentelio.okey.model.GameData;
import com.zentelio.okey.model.GameDataHelper;
import com.zentelio.okey.model.GamePreferences;
import com.zentelio.okey.model.HandSolver;
import com.zentelio.okey.model.Piece;
import com.zentelio.okey.model.PieceList;
import com.zentelio.okey.model.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The single-player table. Seat 0, the human, plays on the rack at the bottom; each seat has a
 * corner with its last discard, name and score: 0 bottom right, 1 top right, 2 top left and 3
 * bottom left. The indicator and the deck sit in the middle. Moves go through GameDataHelper, so
 * a move the rules refuse changes nothing.
 */
public class GameBoardView extends View {
	/**
	 * Pixel geometry shared with the activity; the slot arithmetic below assumes offsetX,
	 * boardTop, tileSize, unit and piecesPerRow agree with boardRect.
	 */
	public BoardLayout layout = new BoardLayout();
	private GamePreferences rules;
	private ControllerListener listener;
	/**
	 * Seat list whose pieces are Player objects, read for each corner's name and score.
	 */
	private PieceList seats;
	private GameData table;
	/**
	 * Two rows of layout.piecesPerRow slots holding seat 0's tiles; an empty slot holds null.
	 */
	private Piece[] slots;
	/**
	 * Seat whose corner gets the turn arrow; it is set from outside and never by touches.
	 */
	private int activePlayer;
	/**
	 * Slot of the tile under the finger, or -1.
	 */
	private int dragIndex = -1;
	/**
	 * Down point and latest point of the current touch; their difference is the offset at which
	 * the dragged tile is drawn.
	 */
	private float downX, downY, touchX, touchY;
	/**
	 * Tile and event time of the last release on its own slot, kept for the double-tap discard.
	 */
	private Piece lastTapped;
	private long lastTapTime;

	public GameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setRules(GamePreferences rules) {
		this.rules = rules;
	}

	public final void setListener(ControllerListener listener) {
		this.listener = listener;
	}

	/**
	 * Lays seat 0's hand on the rack in hand order. layout must have been computed.
	 */
	public final void setGame(PieceList seats, GameData table) {
		this.seats = seats;
		this.table = table;
		// Clears any pending drag so it cannot point into the new rack.
		this.dragIndex = -1;
		this.slots = new Piece[layout.piecesPerRow * 2];
		for (Iterator i = hand().iterator(); i.hasNext();)
			place((Piece) i.next(), 0);
		invalidate();
	}

	/**
	 * Lays the rack out as the board's series, each followed by an empty slot, then the tiles of
	 * the hand that no series holds.
	 */
	public final void layoutTiles(GameData table, Board board) {
		this.table = table;
		// Reuses the length of the slots array that an earlier setGame created, so setGame must
		// have run first.
		this.slots = new Piece[slots.length];
		// Working copy of the hand: each tile matched to a series is removed, so it is placed only
		// once even if an equal tile appears twice, and whatever is left goes at the end.
		List rest = new ArrayList(hand());
		int index = 0;
		for (Iterator s = board.getSeries().iterator(); s.hasNext();) {
			for (Iterator i = ((List) s.next()).iterator(); i.hasNext();) {
				int at = rest.indexOf(i.next());
				if (at >= 0)
					index = place((Piece) rest.remove(at), index) + 1;
			}
			// Leaves one empty slot after each series so groups() sees a boundary; with series of
			// 3 and 4 tiles: slots 0–2, gap 3, slots 4–7, gap 8, loose tiles from 9.
			index++;
		}
		for (Iterator i = rest.iterator(); i.hasNext();)
			index = place((Piece) i.next(), index) + 1;
		invalidate();
	}

	public final void setActivePlayer(int seat) {
		this.activePlayer = seat;
		invalidate();
	}

	public final int getActivePlayer() {
		return activePlayer;
	}

	/**
	 * The seat to move is shown as playing.
	 */
	public final void setTurn(int seat) {
		setActivePlayer(seat);
	}

	/**
	 * A seat drew from the deck, so the deck's count changed.
	 */
	public final void onPieceDrawn(int seat) {
		invalidate();
	}

	private List hand() {
		return (List) table.getHands().get(0);
	}

	/**
	 * Puts the piece in the first empty slot from index on, wrapping to the start, and returns
	 * that slot, or -1 on a full rack.
	 */
	private int place(Piece piece, int index) {
		for (int n = 0; n < slots.length; n++) {
			// Wraps with the modulo; with 8 slots and index 5 it tries 5, 6, 7, 0, 1 and so on.
			int slot = (index + n) % slots.length;
			if (slots[slot] == null) {
				slots[slot] = piece;
				return slot;
			}
		}
		return -1;
	}

	private float slotX(int index) {
		return layout.offsetX + (index % layout.piecesPerRow) * layout.tileSize;
	}

	private float slotY(int index) {
		return layout.boardTop + (index / layout.piecesPerRow) * layout.unit;
	}

	/**
	 * Returns -1 outside boardRect; inside, it floors each offset to a column and a row, so with
	 * piecesPerRow 12 a point 2.4 tiles right and 1.5 units down gives 1 * 12 + 2 = 14.
	 */
	private int slotAt(float x, float y) {
		if (!layout.boardRect.contains(x, y))
			return -1;
		int column = (int) ((x - layout.offsetX) / layout.tileSize);
		int row = (int) ((y - layout.boardTop) / layout.unit);
		return row * layout.piecesPerRow + column;
	}

	/**
	 * The hand's groups: each run of adjacent tiles on the rack, closed by an empty slot or a
	 * row's end.
	 */
	private List groups() {
		List groups = new ArrayList();
		List run = new ArrayList();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null)
				run.add(slots[i]);
			// A run closes on an empty slot or on the last slot of a row; with piecesPerRow 2 and
			// slots [A, B, null, C] this gives [A, B] then [C].
			if ((slots[i] == null || (i + 1) % layout.piecesPerRow == 0) && !run.isEmpty()) {
				groups.add(run);
				run = new ArrayList();
			}
		}
		return groups;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layout.screenWidth = w;
		layout.screenHeight = h;
		// The listener is told only after the new size is stored, and it must be set before the
		// view is first sized.
		listener.onUpdate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (table == null)
			return;
		RectF board = layout.boardRect;
		GamePaints.boardBackground.setBounds((int) board.left, (int) board.top, (int) board.right,
				(int) board.bottom);
		GamePaints.boardBackground.draw(canvas);
		// The dragged tile is skipped here and drawn last, shifted with the finger, so it appears
		// over everything else.
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null && i != dragIndex)
				drawTile(canvas, slots[i], slotX(i), slotY(i));

		drawSeat(canvas, 0, layout.bottomRightRect, layout.bottomRightLabelRect,
				layout.bottomRightNumberRect, layout.bottomRightArrow);
		drawSeat(canvas, 1, layout.topRightRect, layout.topRightLabelRect,
				layout.topRightNumberRect, layout.topRightArrow);
		drawSeat(canvas, 2, layout.topLeftRect, layout.topLeftLabelRect,
				layout.topLeftNumberRect, layout.topLeftArrow);
		drawSeat(canvas, 3, layout.bottomLeftRect, layout.bottomLeftLabelRect,
				layout.bottomLeftNumberRect, layout.bottomLeftArrow);

		DrawUtils.drawPiece(canvas, table.getIndicator(), layout.leftButtonRect);
		// the deck: an empty tile with the count of pieces left
		DrawUtils.drawPiece(canvas, null, layout.rightButtonRect);
		GamePaints.paintBlackLabel.setTextSize(layout.unit / 3);
		canvas.drawText(String.valueOf(table.getDeck().size()), layout.rightButtonRect.centerX(),
				layout.rightButtonRect.centerY(), GamePaints.paintBlackLabel);

		if (dragIndex >= 0)
			drawTile(canvas, slots[dragIndex], slotX(dragIndex) + touchX - downX,
					slotY(dragIndex) + touchY - downY);
	}

	private void drawTile(Canvas canvas, Piece piece, float x, float y) {
		// The frame is highlighted only when the rule is on and the piece equals the table's okey.
		DrawUtils.drawPieceWithFrame(canvas, piece,
				rules.isHilightOkey() && piece.equals(table.getOkey()), x, y, layout.tileSize,
				layout.unit);
	}

	/**
	 * Labels beside a right-hand corner end at the corner's side; those of a left-hand corner
	 * start there.
	 */
	private void drawSeat(Canvas canvas, int seat, RectF corner, RectF label, RectF number,
			Path arrow) {
		DrawUtils.drawPiece(canvas, PieceHelper.lastPieceAt(table, seat), corner);
		// A label lying left of its corner means the corner is on the right, so text is
		// right-aligned to end at the label's right edge.
		boolean right = label.left < corner.left;
		String name = ((Player) seats.getPieces().get(seat)).getPlayerName();
		Paint paint = GamePaints.paintBlueLabel;
		canvas.drawText(name, right ? label.right - paint.measureText(name) : label.left,
				label.bottom, paint);
		String score = PieceHelper.valueTextAt(seats, seat);
		paint = GamePaints.paintSmallText;
		canvas.drawText(score, right ? number.right - paint.measureText(score) : number.left,
				number.bottom, paint);
		// Only the active seat's arrow is drawn.
		if (seat == activePlayer)
			canvas.drawPath(arrow, GamePaints.paintDark);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (table == null)
			return super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = touchX = x;
			downY = touchY = y;
			// A touch on an empty slot or outside the rack starts no drag, so its release is
			// handled as a tap.
			dragIndex = slotAt(x, y);
			if (dragIndex >= 0 && slots[dragIndex] == null)
				dragIndex = -1;
			return true;
		case MotionEvent.ACTION_MOVE:
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragIndex >= 0)
				dropTile(x, y, event.getEventTime());
			else
				tap(x, y);
			// Cleared after every release, whatever happened, so the tile is drawn back at a slot
			// on the next draw.
			dragIndex = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A rack tile lands on a rack slot, seat 0's corner (a discard), or the indicator or the deck
	 * (a finish); anywhere else it goes back to its slot.
	 */
	private void dropTile(float x, float y, long time) {
		Piece piece = slots[dragIndex];
		int target = slotAt(x, y);
		// Released on its own slot: a second such release of the same tile within the system
		// double-tap timeout discards it when the rule is on; otherwise this release is remembered
		// as the first.
		if (target == dragIndex) {
			if (rules.isDropOnDoubleClick() && lastTapped == piece
					&& time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
				lastTapped = null;
				discard(target);
			} else {
				lastTapped = piece;
				lastTapTime = time;
			}
		} else if (target >= 0) {
			// Swaps with the target; an empty target just receives the tile and frees the source
			// slot.
			slots[dragIndex] = slots[target];
			slots[target] = piece;
			listener.onEnd();
		} else if (layout.bottomRightRect.contains(x, y)) {
			discard(dragIndex);
		} else if (layout.leftButtonRect.contains(x, y) || layout.rightButtonRect.contains(x, y)) {
			// The finishing tile is taken out while the groups are read, so they hold only the
			// tiles that stay, and is then put back; when evaluateFinish returns 0 or less nothing
			// else changes.
			slots[dragIndex] = null;
			List groups = groups();
			slots[dragIndex] = piece;
			if (HandSolver.evaluateFinish(piece, groups, table.getIndicator()) > 0)
				listener.onPiecesChanged(piece, groups);
		}
	}

	private void discard(int index) {
		Piece piece = slots[index];
		// The slot is freed only when GameDataHelper accepts the discard, so a refused discard
		// leaves the rack and the hand as they were.
		if (GameDataHelper.dropPiece(table, 0, piece)) {
			slots[index] = null;
			listener.onPieceSelected(piece);
		}
	}

	/**
	 * With 14 tiles on seat 0's turn, a tap on the deck draws its first piece and a tap on seat
	 * 3's corner takes its last discard; the tile goes to the first empty slot.
	 */
	private void tap(float x, float y) {
		Piece piece;
		// Both the down point and the up point must lie in the same rect, so a drag that only ends
		// on the deck or the corner draws nothing.
		if (layout.rightButtonRect.contains(downX, downY) && layout.rightButtonRect.contains(x, y)
				&& !table.getDeck().isEmpty()) {
			// The top piece is read first because drawFromDeck is given the piece to take.
			piece = (Piece) table.getDeck().get(0);
			if (!GameDataHelper.drawFromDeck(table, 0, piece))
				return;
		} else if (layout.bottomLeftRect.contains(downX, downY) && layout.bottomLeftRect.contains(x, y)) {
			piece = PieceHelper.lastPieceAt(table, 3);
			if (piece == null || !GameDataHelper.takeDiscard(table, 0, piece))
				return;
		} else
			return;
		// Lands in the first empty slot counting from 0.
		place(piece, 0);
		listener.onBegin();
	}
}
