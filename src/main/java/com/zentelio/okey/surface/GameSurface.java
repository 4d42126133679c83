/*
 * The main game view: it holds the GameState and the human's Rack, draws the table, and turns
 * touches into drawing from the deck or a pile, rearranging the rack, discarding and finishing.
 * Bot turns run through the SurfaceHandler. A human discard posts 100, and 100 + seat stands for
 * seats 1 to 3, posted after a gameSpeed delay when a bot ends its turn, or at once by
 * restoreGame. onSizeChanged deals each round, builds the rack and reads the preferences, so
 * startRound calls it directly. A win or an empty deck opens GameFinishedActivity through the host
 * activity.
 */
package com.zentelio.okey.surface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zentelio.okey.R;
import com.zentelio.okey.game.BoardSolver;
import com.zentelio.okey.game.EmptyDeckException;
import com.zentelio.okey.game.GameState;
import com.zentelio.okey.game.Piece;
import com.zentelio.okey.game.Player;
import com.zentelio.okey.game.Scores;
import com.zentelio.okey.game.TileHand;
import com.zentelio.okey.settings.GameActivity;
import com.zentelio.okey.settings.GameFinishedActivity;
import com.zentelio.okey.settings.GamePlayCounter;

import java.util.List;

public class GameSurface extends View implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Delay in milliseconds between bot turns, read from "game_speed"; being static, it is shared
	 * by every instance.
	 */
	public static int gameSpeed = 500;
	/**
	 * This class only ever sets it to true, once a view is 320 pixels wide or less; it selects the
	 * smaller rack and the smaller pile insets.
	 */
	public static boolean smallScreen = false;
	Context activity;
	private int height;
	private float touchDownX;
	private float touchDownY;
	private GameActivity host;
	private float touchX, touchY;
	private int width;
	/**
	 * Null until the first onSizeChanged or restoreGame.
	 */
	private Rack layout = null;
	GameState game = new GameState();
	boolean paused = false;
	/**
	 * These three fields are the drag sources: a rack tile, the top of pile 3, or a tile drawn
	 * from the deck. Every exit of handleRelease clears all three.
	 */
	private Piece selectedTile = null;
	private Piece pendingTile = null;
	private Piece drawnTile = null;
	int currentPlayer = -1;
	private Handler handler = null;
	private String[] playerNames = { "DaMaster", "P1", "P2", "P3" };
	private boolean indicatorEnabled = false;
	private boolean doublePointsEnabled = false;
	/**
	 * Fallback for the "initial_score" preference, and the start value of new Scores.
	 */
	private int initialScore = 21;
	private boolean soundEnabled = false;
	private SoundPool soundPool = null;

	public GameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// playSound passes 1 and 2 as sound IDs, which relies on these two loads returning those
		// IDs in this order.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.soundPool.load(getContext(), R.raw.tileput, 1);
		this.soundPool.load(getContext(), R.raw.tileput4, 2);
		
		this.handler = new SurfaceHandler(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view leaves the window when its activity is destroyed; its samples go with it.
		this.soundPool.release();
	}

	/**
	 * Points start at 2. A pairs win adds 2 and a closed hand doubles them, so a closed pairs win
	 * gives 8. That is doubled again to 16 when color double points is on and the okey's color is
	 * 1 or 2. The total goes to Scores.deduct for the winner before the finish screen opens.
	 */
	final void declareWinner(int winnerIndex, boolean closedHand, boolean pairWinner) {
		this.currentPlayer = winnerIndex;

		int points = 2;
		if (pairWinner)
			points = points + 2;
		if (closedHand)
			points = points * 2;
		
		if (doublePointsEnabled) {
			int indicatorColor = this.game.getOkey().getColor();
			if (indicatorColor == 1 || indicatorColor == 2)
				points = points * 2;
		}
		
		GamePlayCounter.incrementPlayCount(getContext());
		this.game.getScores().deduct(winnerIndex, points);
		invalidate();

		openGameFinished(winnerIndex);
	}

	static void onPlayerWon(GameSurface surface, int winnerIndex, boolean closedHand) {
		surface.declareWinner(winnerIndex, closedHand, false);
	}

	/**
	 * A bot's turn ended in a TileException: the seat wins when it finished, otherwise the next
	 * seat plays after gameSpeed, and after seat 3 the human plays.
	 */
	final void askForPieceAndHandleIt(int seat, boolean closedHand) {
		invalidate();
		playSound(1);
		// A bot also wins when its board has no free tiles left.
		if (closedHand || this.game.getPlayer(seat).getBoard().getFreeTiles().isEmpty()) {
			onPlayerWon(this, seat, closedHand);
		} else if (seat < 3) {
			// 101 + seat is the message for the next seat, so seat 1 posts 102.
			handler.sendEmptyMessageDelayed(101 + seat, gameSpeed);
		}
	}

	private void showMessage(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Settles the drag started by handleTouchDown. With 15 tiles on the rack, a tile let go in the
	 * discard zone is discarded on the human's turn, and message 100 starts the bots. A tile let
	 * go over the centre slots is a finishing play. Otherwise a rack tile moves within the rack,
	 * and a pile or deck tile goes to the empty slot under the finger or back to where it came
	 * from. It returns true when the event was consumed.
	 */
	private boolean handleRelease(float xPos, float yPos) {
		try {
			if(selectedTile != null && layout.getPieceCount() == 15) {			
				if(isInDiscardZone(xPos, yPos)) {				
					if (game.getTurn() == 0) { //human player
						layout.removePiece(selectedTile);
						playSound(1);
						game.discard(0, selectedTile);
						handler.sendEmptyMessage(100);
						invalidate();
						selectedTile = null;
						pendingTile = null;
						drawnTile = null;
						return true;
					}
					else {
						invalidate();
						selectedTile = null;
						pendingTile = null;
						drawnTile = null;
						return false;
					}
				}
				else {
					int pieceWidth = layout.getSlotWidth();
					int pieceHeight = layout.getSlotHeight();
					int top = ((height/2) - pieceHeight)/2;
					// The finish target spans one slot on each side of the centre, covering both
					// the indicator and the deck.
					if ((yPos > top) && (yPos < (top + pieceHeight)) && (xPos > (width/2 - pieceWidth)) && (xPos < ((width/2) + pieceWidth))) {	

						List<Piece> boardPieces = layout.getPieces();
						int size = boardPieces.size();
						Piece piece = null;
						for (int index = 0; index < size; index++) {
							piece = boardPieces.get(index);
							if (piece == selectedTile) {
								// The dragged tile's entry is nulled so that the evaluation sees
								// the hand without it.
								boardPieces.set(index, null);
								break;
							}
						}
						
						int evaluation = BoardSolver.evaluateHand(boardPieces, selectedTile, game.getOkey());	
						// evaluateHand returning 1000 rejects the finish and cancels the drag; any
						// other value ends the round, and 1002 marks a pairs win.
						if(evaluation == 1000 ){
							showMessage("El Bitmeden Okey Atamazsınız.");
							invalidate();
							selectedTile = null;
							pendingTile = null;
							drawnTile = null;
							return false;
						}
						else {
							layout.removePiece(selectedTile);
							currentPlayer = 0;
							// Finishing with a tile that matches the okey counts as a closed
							// hand and doubles the points.
							boolean closedHand = BoardSolver.sameTile(selectedTile, game.getOkey());
							boolean pairWinner = evaluation == 1002; 			
							declareWinner(currentPlayer, closedHand, pairWinner);
							invalidate();
							selectedTile = null;
							pendingTile = null;
							drawnTile = null;
							return true;
						}	
					}
				}
			}
			// With 14 tiles the human has not drawn yet, so a discard is refused with the
			// hand_stone message.
			if((selectedTile != null) && (layout.getPieceCount() == 14) && isInDiscardZone(xPos, yPos)) {
				showMessage(getResources().getString(R.string.hand_stone));
				invalidate();
				selectedTile = null;
				pendingTile = null;
				drawnTile = null;
				return false;
			}
			else if(selectedTile != null) {			
				playSound(2);
				layout.dropPiece(selectedTile, xPos, yPos);
				invalidate();
				selectedTile = null;
				pendingTile = null;
				drawnTile = null;
				return true;
			}
			else {
				if (pendingTile != null) {	
					// Only an empty slot takes the pile tile; anywhere else it goes back through
					// stashPiece.
					int slotIndex = layout.slotIndexAt(xPos, yPos);
					if (slotIndex >= 0 && layout.pieceAt(slotIndex) == null) {		
						playSound(2);	
						layout.popPiece(pendingTile, slotIndex);
					} else
						game.stashPiece(pendingTile); //pending tile
					invalidate();
					selectedTile = null;
					pendingTile = null;
					drawnTile = null;
					return true;
				}
				else if(drawnTile != null) {
					// The same rule applies to a deck tile, except that a miss returns it to the
					// deck.
					int slotIndex = layout.slotIndexAt(xPos, yPos);
					if (slotIndex >= 0 && layout.pieceAt(slotIndex) == null) {		
						playSound(2);	
						layout.popPiece(drawnTile, slotIndex);
					}
					else {
						game.returnToDeck(drawnTile); //drawed tile
					}
					invalidate();
					selectedTile = null;
					pendingTile = null;
					drawnTile = null;
					return true;
				}
				else {			
					invalidate();
					selectedTile = null;
					pendingTile = null;
					drawnTile = null;
					return false;
				}
			}
		} catch (Throwable throwable) {
			// Any Throwable from the game or the rack is logged and cancels the drag.
			Log.e("GameSurface", "Release failed", throwable);
			invalidate();
			selectedTile = null;
			pendingTile = null;
			drawnTile = null;
			return false;
		}
	}

	private void openGameFinished(int winnerIndex) {
		Intent intent = new Intent();
		intent.setClass(getContext(), GameFinishedActivity.class);
		intent.putExtra("winnerIndex", winnerIndex);
		TileHand tileHand = null;
		
		if (winnerIndex == 0) {
			tileHand = layout.toBoardModel();
		} else if (winnerIndex > 0) {
			Player player = game.getPlayer(winnerIndex);
			tileHand = player.getBoard();
		}
		
		if (winnerIndex >= 0) { // non negative number
			intent.putExtra("boardModel", tileHand);
			intent.putExtra("winnerName", playerNames[winnerIndex]);
		}

		if (game.getScores().isGameOver()) {
			host.startActivityForResult(intent, 102);
		} else {
			host.startActivityForResult(intent, 101);
		}
	}

	private boolean isInDiscardZone(float xPos, float yPos) {
		return (xPos > (width * 3.0F / 4.0F)) && (yPos < (height / 2.0F));
	}

	/**
	 * Picks the rack tile under the finger. On an empty spot with 14 tiles, and only on the
	 * human's turn, a touch on the human's pile slot takes the top of pile 3. Failing that, a
	 * touch on the deck slot right of centre draws a tile, and an empty deck ends the round with
	 * no winner. Returning false on ACTION_DOWN makes Android withhold the rest of the gesture
	 * from this view.
	 */
	private boolean handleTouchDown(float xPos, float yPos) {
		selectedTile = layout.pieceAtPosition(xPos, yPos);
		if (selectedTile == null) {
			if (layout.getPieceCount() == 14) {
				if (game.getTurn() != 0) {
					showMessage("Diğer Oyuncuları Bekleyiniz .");
					return false;
				}
				
				int slotWidth = layout.getSlotWidth();
				int slotHeight = layout.getSlotHeight();
				pendingTile = null;
				
				// The negated test is true strictly inside x from width/4 - slotWidth to width/4
				// and y from height/4 to height/4 + slotHeight, the slot where onDraw shows pile
				// 3.
				if (!(xPos <= (this.width/4 - slotWidth) || xPos >= (this.width/4) || yPos <= (this.height/4) || yPos >= (this.height/4 + slotHeight))) {	
					pendingTile = game.takePile(3);
				}
				if (pendingTile == null) {
					int top = ((this.height/2) - slotHeight)/2;
					if ((xPos > (this.width/2)) && (xPos < (this.width/2) + slotWidth) && (yPos > top) && (yPos < (top+slotHeight))) {	
						try{
							drawnTile = game.drawTile();
						}catch(EmptyDeckException emptyDeckException){
							endWithoutWinner();
						}
					}	
				}
				
			}	
		}
		// With 15 tiles the human must discard, so on their turn a touch off the rack only shows
		// the hand_stone message.
		if ((selectedTile == null) && (layout.getPieceCount() == 15) && (game.getTurn() == 0)) {
			showMessage(getResources().getString(R.string.hand_stone));
			return false;
		}
		// The touch-down point anchors the offset that onDraw uses for the dragged tile.
		touchDownX = xPos;
		touchDownY = yPos;
		boolean result = false;
		if ((selectedTile != null) || (pendingTile != null) || (drawnTile != null)) {
			result = true;
		}
		return result;
	}

	private void loadPlayerNames() {
		playerNames = new String[4];
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		// Defaults apply when a name was never set in the settings.
		playerNames[0] = preferences.getString("human_player_name", "Ben");
		
		playerNames[1] = preferences.getString("p1_name", "Oyuncu 1");
		playerNames[2] = preferences.getString("p2_name", "Oyuncu 2");
		playerNames[3] = preferences.getString("p3_name", "Oyuncu 3");
	}

	final void endWithoutWinner() {
		openGameFinished(-1);
		invalidate();
	}

	public final GameState getGame() {
		return this.game;
	}

	/**
	 * Plays at the music stream's current fraction of its maximum on both channels; for example, 6
	 * of 15 gives 0.4. Nothing plays while sound is off.
	 */
	public final void playSound(int soundId) {
		if (soundEnabled) {
			AudioManager manager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
			int streamType = AudioManager.STREAM_MUSIC;
			int currentVolume = manager.getStreamVolume(streamType);
			int maxVolume = manager.getStreamMaxVolume(streamType);
			float ratio = (float)currentVolume / (float)maxVolume;
			int priority =  1;
			this.soundPool.play(soundId, ratio, ratio, priority, 0, 1.0f);
		}
	}

	/**
	 * When an AI player (turns 1 to 3) was to move, 100 + turn is posted to the handler so play
	 * resumes. On the human's turn nothing is posted. Bot turns queued before are dropped first.
	 */
	public final void restoreGame(GameState game, Rack layout) {
		handler.removeCallbacksAndMessages(null);
		this.game = game;
		this.game.finish();
		this.layout = layout;

		int turnNum = this.game.getTurn();
		if (turnNum == 1) {
			handler.sendEmptyMessage(101);
		} else if (turnNum == 2) {
			handler.sendEmptyMessage(102);
		} else if (turnNum == 3) {
			handler.sendEmptyMessage(103);
		}
		invalidate();
		showMessage("Oyun Devam Ediyor.");
	}

	/**
	 * Deals the next round when the finish screen comes back, dropping any bot turn still queued.
	 * The scores go on unless the game is over, when onSizeChanged makes new ones from
	 * initial_score.
	 */
	public final void startRound(boolean gameOver) {
		handler.removeCallbacksAndMessages(null);
		Scores scores = gameOver ? null : this.game.getScores();
		this.game = new GameState();
		this.game.setScores(scores);
		// Dealing and rack building live in onSizeChanged, so it is called here with the unchanged
		// size.
		onSizeChanged(this.width, this.height, this.width, this.height);
		invalidate();
	}

	public final void attachActivity(GameActivity gameActivity) {
		this.host = gameActivity;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final Rack getLayout() {
		return this.layout;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * The four pile slots sit on the left and right quarter lines, each highlighted on its seat's
	 * turn. The slot for seat n shows pile n - 1, and the human's slot shows pile 3, the pile that
	 * handleTouchDown takes from.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("AAAAA", "QQQQQQQQQQQQQQq");
		if (this.layout != null) {
			int pieceWidth = this.layout.getSlotWidth();
			int pieceHeight = this.layout.getSlotHeight();
			Piece peekPile0 = this.game.peekPile(0);
			int turn = this.game.getTurn();

			canvas.drawRect(this.width * 0.75F,
					this.height / 4,
					this.width * 0.75F + pieceWidth,
					this.height / 4 + pieceHeight,
					turn == 1 ? TileRenderer.accentPaint : TileRenderer.darkPaint);
			canvas.drawRect(this.width * 0.75F,
					0.0F,
					this.width * 0.75F + pieceWidth,
					pieceHeight,
					turn == 2 ? TileRenderer.accentPaint : TileRenderer.darkPaint);
			canvas.drawRect(this.width / 4 - pieceWidth,
					0.0F,
					this.width / 4,
					pieceHeight,
					turn == 3 ? TileRenderer.accentPaint : TileRenderer.darkPaint);
			canvas.drawRect(this.width / 4 - pieceWidth,
					this.height / 4,
					this.width / 4,
					this.height / 4 + pieceHeight,
					turn == 0 ? TileRenderer.accentPaint : TileRenderer.darkPaint);

			// Pile tiles are inset by this offset on every side, so a 40-pixel slot holds a
			// 30-pixel tile, or a 38-pixel one on a small screen.
			int offset = 5;
			if (smallScreen) {
				offset = 1;
			}
			int innerWidth = pieceWidth - offset * 2;
			int innerHeight= pieceHeight - offset * 2;
			if (peekPile0 != null) {
				TileRenderer.drawPlainTile(canvas,
						offset + ((int)(this.width * 0.75F )),
						offset + this.height / 4,
						innerWidth,
						innerHeight,
						peekPile0);
			}
			
			Piece peekPile1 = this.game.peekPile(1);
			if (peekPile1 != null) {
				TileRenderer.drawPlainTile(canvas,
						offset + ((int)(this.width * 0.75F)),
						offset,
						innerWidth,
						innerHeight,
						peekPile1);
			}
			Piece peekPile2 = this.game.peekPile(2);
			if (peekPile2 != null) {
				TileRenderer.drawPlainTile(canvas,
						offset + (this.width / 4 - pieceWidth),
						offset,
						innerWidth,
						innerHeight,
						peekPile2);
			}
			Piece peekPile3 = this.game.peekPile(3);
			if (peekPile3 != null) {
				TileRenderer.drawPlainTile(canvas,
						offset + (this.width / 4 - pieceWidth),
						offset + this.height / 4,
						innerWidth,
						innerHeight,
						peekPile3);
			}

		}
		int pieceWidth = this.layout.getSlotWidth();
		int pieceHeight = this.layout.getSlotHeight();
		int top = ((this.height / 2) - pieceHeight) / 2;
		// The deck count sits right of centre and the indicator left of it, the same areas the
		// touch handlers test.
		if (this.game.deckSize() > 0) {
			TileRenderer.drawCountTile(canvas,
					this.width / 2,
					top,
					pieceWidth,
					pieceHeight,
					this.game.deckSize());
		}
		
		TileRenderer.drawPlainTile(canvas,
				this.width / 2 - pieceWidth,
				top,
				pieceWidth,
				pieceHeight,
				this.game.getIndicator());

		TileRenderer.drawPlayerLabels(canvas,
				this.game.getTurn(),
				this.playerNames,
				this.game.getScores().getScores(),
				this.width,
				this.height);
		this.layout.drawWithDrag(this.selectedTile,
				this.touchDownX,
				this.touchDownY,
				this.touchX,
				this.touchY,
				canvas,
				this.game.getOkey().getNumber(),
				this.game.getOkey().getColor());

		// The pile tile follows the finger from its slot: with the slot's left edge at 150,
		// touch-down x at 170 and the finger at 200, it is drawn at 200 - (170 - 150) = 180.
		if (pendingTile != null) {
			int slotWidth = this.layout.getSlotWidth();
			TileRenderer.drawPlainTile(canvas,
					(int)touchX - ((int)touchDownX - (this.width / 4 - slotWidth)),
					(int)touchY - ((int)touchDownY - this.height / 4),
					slotWidth,
					this.layout.getSlotHeight(),
					pendingTile);
		}

		// A deck tile is drawn face down, as a bare tile background, while it is dragged.
		if (drawnTile != null) {
			int slotWidth = this.layout.getSlotWidth();
			int slotHeight = this.layout.getSlotHeight();
			int top2 = ((this.height / 2) - slotHeight) / 2;
			TileRenderer.drawTileBackground(canvas,
					(int)touchX - ((int)touchDownX - this.width / 2),
					(int)touchY - ((int)touchDownY - top2),
					slotWidth,
					slotHeight);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		loadPlayerNames();
		invalidate();
		gameSpeed = Integer.valueOf(sharedPreferences.getString("game_speed", "500"));
		soundEnabled = sharedPreferences.getBoolean("sound_enabled", false);
	}

	/**
	 * Each size change deals through startGame. Unless the game is then finished, it also builds a
	 * new rack from the first player's hand, with separate geometry for small screens.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		if (this.width <= 320) {
			smallScreen = true;
		}

		this.game.startGame();

		if (!this.game.isFinished()) {
			List<Piece> firstPlayerTiles = this.game.firstPlayer().getHand();
			if (smallScreen) {
				this.layout = new Rack(this.height - 85, 
						this.width, 
						85, 
						firstPlayerTiles);
				TileRenderer.useSmallLayout();
			} else {
				this.layout = new Rack(this.height / 2, 
						this.width, 
						this.height / 2, 
						firstPlayerTiles);
			}
		}

		loadPlayerNames();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		this.initialScore = Integer.parseInt(preferences.getString("initial_score", String.valueOf(this.initialScore)));

		// Scores already exist unless this is the first round or startRound dropped them after
		// game over, so running totals carry over between rounds.
		if (this.game.getScores() == null) {
			this.game.setScores(new Scores(this.initialScore));
		}
		this.indicatorEnabled = preferences.getBoolean("gosterge_enabled", false);
		if ((this.indicatorEnabled) && (!this.game.isFinished())) {
			// When findHolder returns a seat above 0, that player is announced and has 1 deducted;
			// 0 or below changes nothing.
			int holder = this.game.findHolder();
			if (holder > 0) {
				showMessage(String.format("%1$s gösterge.", this.playerNames[holder]));
				this.game.getScores().deduct(holder, 1);
			}
		}
		this.doublePointsEnabled = preferences.getBoolean("color_double_points_enabled", false);
		gameSpeed = Integer.valueOf(preferences.getString("game_speed", "500"));
		soundEnabled = preferences.getBoolean("sound_enabled", false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        Log.d("AAAAA", "KKKKKKKK");
		int action = event.getAction();
		float xPos = event.getX();
		float yPos = event.getY();
		boolean handled = false;
		
		// A move only records the finger and redraws while something is dragged; down and up go to
		// the handlers, and other actions go to View.
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			handled = handleTouchDown(xPos, yPos);
			break;
		case MotionEvent.ACTION_UP:
			handled = handleRelease(xPos, yPos);
			break;
		case MotionEvent.ACTION_MOVE:
		    Log.d("AAAAA", "LLLLLLL");
			this.touchX = xPos;
			this.touchY = yPos;
			handled = false;
			if ((selectedTile != null) || (pendingTile != null) || (drawnTile != null)) {
				invalidate();
				handled = true;
			}
			break;
		default:
			handled = super.onTouchEvent(event);
		}
		
		return handled;
	}
}
