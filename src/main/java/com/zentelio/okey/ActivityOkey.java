/*
 * Runs the single-player game screen: four seats with the human at seat 0, a table holding hands
 * and deck, and a scoreboard. onCreate builds a new game with setupGame and then replaces it with
 * the snapshot that onPause saved, if one can be read. Other seats' turns are posted as delayed
 * handler messages by scheduleDrop, while the board view reports the human's actions through the
 * ControllerListener callbacks. A finished hand is scored and passed to FinishGameActivity, and
 * its result starts the next round or, once a score reaches zero, a fresh game.
 */
package com.zentelio.okey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelio.okey.model.Board;
import com.zentelio.okey.model.DiscardStrategy;
import com.zentelio.okey.model.EndOfGameData;
import com.zentelio.okey.model.GameData;
import com.zentelio.okey.model.GameDataHelper;
import com.zentelio.okey.model.GamePreferences;
import com.zentelio.okey.model.GameFinishedException;
import com.zentelio.okey.model.GameSnapshot;
import com.zentelio.okey.model.GreedyDiscardStrategy;
import com.zentelio.okey.model.HandSolver;
import com.zentelio.okey.model.Move;
import com.zentelio.okey.model.Piece;
import com.zentelio.okey.model.PieceList;
import com.zentelio.okey.model.PiecesExhaustedException;
import com.zentelio.okey.model.Player;
import com.zentelio.okey.game.Scores;
import com.zentelio.okey.controller.BoardLayout;
import com.zentelio.okey.controller.ControllerListener;
import com.zentelio.okey.controller.GameBoardView;
import com.zentelio.okey.controller.GamePaints;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityOkey extends Activity implements ControllerListener {

  private static String getSaveFilePath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath()
        + "/okeymanifest.state";
  }

  /**
   * Snapshot file in the app's internal files directory: onPause writes it, and onCreate reads and
   * deletes it.
   */
  private String getStateFilePath() {
    return new File(getFilesDir(), "okeymanifest.state").getAbsolutePath();
  }

  private Handler handler;

  /**
   * Holds the four Player objects in seat order. Their scores travel in the snapshot, and onCreate
   * rebuilds the scoreboard from them.
   */
  private PieceList seats;
  /**
   * Totals checked after each hand; any seat at or below zero ends the game in onActivityResult.
   */
  private Scores scoreboard;
  /**
   * Hands, deck, indicator and turn of the current round, replaced by GameDataHelper.newGame at
   * each round start.
   */
  GameData table;
  /**
   * Index of the seat that starts the current round.
   */
  private int dealerIndex = 0;

  /**
   * Boolean set to {@code true} while the app's activity is on pause.
   */
  boolean paused = false;

  /**
   * The data of the bot turn that GameHandler dropped during a pause; onResume schedules it again.
   */
  Bundle droppedTurn;

  /**
   * Strategy deciding which pieces the bots take and discard.
   */
  DiscardStrategy strategy = new GreedyDiscardStrategy();

  public ActivityOkey activity;

  /**
   * Set when onCreate restored a snapshot. The next onUpdate consumes it to resume a bot turn
   * instead of announcing the indicator.
   */
  private boolean restored;

  /**
   * Plays a bot's turn: takes the dropped piece or draws one from the deck,
   * then discards the piece chosen by the strategy.
   *
   * @return the discarded piece
   */
  Piece playBotTurn(final Piece droppedPiece, final int playerIndex)
      throws GameFinishedException, PiecesExhaustedException {
    getGameView().setActivePlayer(playerIndex);
    // The dropped piece is taken only when the strategy says it improves the hand. A null piece,
    // as sent when a bot opens a round, always leads to a draw from the top of the deck (index 0).
    if (droppedPiece != null
        && this.strategy.improvesHand(this.table, droppedPiece, playerIndex)) {
      GameDataHelper.takeDiscard(this.table, playerIndex, droppedPiece);
    } else {
      // An empty deck ends the round before anything is drawn.
      if (this.table.getDeck().isEmpty()) {
        throw new PiecesExhaustedException();
      }
      GameDataHelper.drawFromDeck(this.table, playerIndex,
          (Piece) this.table.getDeck().get(0));
      getGameView().onPieceDrawn(playerIndex);
    }
    final Piece discarded = this.strategy.chooseDiscard(this.table, playerIndex);
    GameDataHelper.dropPiece(this.table, playerIndex, discarded);
    playSound(2);
    // Checked again after the discard, so running out during this turn also ends the round, and
    // the discarded piece is not returned.
    if (this.table.getDeck().isEmpty()) {
      throw new PiecesExhaustedException();
    }
    return discarded;
  }

  private void playSound(final int soundId) {
    ((OkeyApplication) getApplication()).playSound(soundId);
  }

  /**
   * The winning seat is passed to scoreboard.deduct, while the Player objects of the other three
   * seats drop by score. For example, score 4 for seat 2 lowers seats 0, 1 and 3 by 4.
   */
  private void applyScore(final int player, final int score) {
    this.scoreboard.deduct(player, score);
    
    // every other player loses the same points
    for (int i = 0; i < 4; i++) {
      if (player == i) 
        continue;
      
      final Player p = (Player) this.seats.getPieces().get(i);
      p.setScore(p.getScore() - score);
    }
  }

  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 6 is the one startFinishGame uses for FinishGameActivity.
    switch (requestCode) {
    case 6: {

      boolean end = false;

      // If any seat is at or below zero, the game ends: the names are shown and a fresh game
      // starts. Otherwise the next round keeps the scores.
      for (int i = 0; i < 4; i++)
        if (this.scoreboard.getScore(i) <= 0) {
          end = true;
          break;
        }

      if (end) {

        showToast("Oyun Bitti.");

        final String[] players = new String[4];
        for (int i = 0; i < 4; i++)
          players[i] = ((Player) this.seats.getPieces().get(i)).getPlayerName();



        String msg = "Oyun Elleri Bitti. Yeni Oyun Başlatılıyor\n";

        for (int i = 0; i < players.length; i++) {
          msg += players[i] + "\n";
        }
        showToast(msg);
        startRound(true);
      } else
        startRound(false);

    }
      break;

    // Request 5 always restarts with a fresh game.
    case 5:
      startRound(true);
      break;
    }
  }

  /**
   * @param player
   *          Seat index of the hand's winner.
   * @param finisher
   *          Piece the winner finished with.
   * @param hands
   *          The winning hand.
   */
  final void startFinishGame(final int player, final Piece finisher,
      final List hands) {
    
    int score = 2;
    // The finish kind from HandSolver.evaluateFinish sets the points: 2 and 3 give 4, 4 gives 8,
    // and 1 or any other value keeps 2.
    switch (HandSolver.evaluateFinish(finisher, hands, this.table.getIndicator())) {
    case 1:
      break;
    case 2:
      score = 4;
      break;
    case 3:
      score = 4;
      break;
    case 4:
      score = 8;
      break;
    }
    
    // With the colour bonus enabled, an indicator of colour 1 or 2 doubles the points, so a kind-4
    // finish then scores 16.
    if (this.getSettings().isColorDoublePointsEnabled()) {
      
      final Piece gostergePiece = this.table.getIndicator();
      
      if ((gostergePiece.getColor() == 2 || gostergePiece.getColor() == 1)) {
        score *= 2;
      }
    }
    
    applyScore(player, score);
    
    // finish game
    final Move end = new Move();
    end.setPiece(finisher);
    end.setTiles(hands);
    end.setPieceIndex(player);
    end.setPlayerIndex(score);

    final Intent intent = new Intent(this, FinishGameActivity.class);
    
    final EndOfGameData endOfGame = new EndOfGameData();
    endOfGame.setTurn(player);
    endOfGame.setLastPiece(finisher);
    
    final List<List<Piece>> allHands = new ArrayList<List<Piece>>();


    // The winner's hand goes in as given. Each other seat's hand is arranged by HandSolver into
    // series, with its free tiles appended as the last group, so the data holds one list of groups
    // per seat in seat order.
    for (int i = 0; i < 4; i++) {

      if (i == player)
        allHands.add(hands);
      else {
        final List<Piece> hand = (List) this.table.getHands().get(i);
        final HandSolver solver = new HandSolver();
        final Board board = solver.solve(hand, this.table.getIndicator());

        final List series = board.getSeries();
        series.add(board.getFreeTiles());
        allHands.add(series);
      }
    }

    endOfGame.setHands(allHands);
    endOfGame.setPlayers(this.seats.getPieces());

    intent.putExtra("endOfGameData", endOfGame);

    // The result comes back to onActivityResult under request code 6.
    startActivityForResult(intent, 6);
  }

  /**
   * Schedules the next bot move after the configured delay.
   */
  void scheduleDrop(final Piece droppedPiece, final int playerIndex) {
    // Message 100 carries the piece the previous seat dropped, or null, and the seat to play. It
    // reaches the handler after the bot delay from the settings.
    final Message m = new Message();
    m.what = 100;
    final Bundle data = new Bundle();
    data.putSerializable("droppedPiece", droppedPiece);
    data.putInt("tableIndex", playerIndex);

    m.setData(data);
    this.handler.sendMessageDelayed(m, getSettings().getBotPlayDelay());
  }

  /**
   * Lays out the active player's hand as arranged by the hand solver.
   */
  private void layoutActiveHand() {
    getGameView().layoutTiles(this.table, new HandSolver().solve(
        (List) this.table.getHands().get(getGameView().getActivePlayer()),
        this.table.getIndicator()));
  }

  final GameBoardView getGameView() {
    return this.findViewById(R.id.okey_view);
  }

  private GamePreferences getSettings() {
    return ((OkeyApplication) getApplication()).getPreferences();
  }

  private void announceIndicator() {
    
    if (!this.getSettings().isGostergeEnabled())
      return;
    
    final Piece indicator = this.table.getIndicator();

    // Only the first seat, checked from 0 to 3, whose hand holds the indicator piece is announced
    // and scored with applyScore(i, 1).
    for (int i = 0; i < 4; i++) {
      
      final Player player = (Player) this.seats.getPieces().get(i);
      final List<Piece> pieces = (List) this.table.getHands().get(i);

      if (pieces.contains(indicator)) {

        applyScore(i, 1);
        showToast(getString(R.string.gosterge_gosterildi, player.getPlayerName()));

        break;
      }
    }
  }

  void setupGame() {
    // Every player starts from the configured initial score. The table dealt here uses dealerIndex
    // as it stands, and startRound deals again after advancing it.
    final int initialScore = getSettings().getInitialScore();

    this.seats = new PieceList();

    // Sit the human at the South (0) seat
    final Player player0 = new Player();
    player0.setPlayerName(getSettings().getPlayer0Name());
    player0.setScore(initialScore);

    final Player player1 = new Player();
    player1.setPlayerName(getSettings().getPlayer1Name());
    player1.setScore(initialScore);

    final Player player2 = new Player();
    player2.setPlayerName(getSettings().getPlayer2Name());
    player2.setScore(initialScore);

    final Player player3 = new Player();
    player3.setPlayerName(getSettings().getPlayer3Name());
    player3.setScore(initialScore);

    final List players = new LinkedList<Player>();
    players.add(player0);
    players.add(player1);
    players.add(player2);
    players.add(player3);

    this.seats.setPieces(players);
    this.scoreboard = new Scores(getSettings().getInitialScore());

    this.table = GameDataHelper.newGame(this.dealerIndex);

    // The view gets the rules and this activity as its listener, which routes its callbacks to the
    // methods below.
    getGameView().setRules(getSettings());
    getGameView().setListener(this);
  }

  /**
   * Update the game view's layout to better follow user's settings and (most
   * importantly) device's characteristics.
   */
  private void updateViewSize() {
    final BoardLayout layout = getGameView().layout;
    int width = layout.screenWidth;
    int height = layout.screenHeight;
    // Until the view has been measured its layout reports zero, so the display's full size is used
    // instead.
    if (width == 0 || height == 0) {
      final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      final Display display = wm.getDefaultDisplay();
      width = display.getWidth();
      height = display.getHeight();
    }
    layout.computeLayout(width, height, getResources().getDisplayMetrics(),
        getSettings().getScreenHeightToPieceHeightRatio());
  }

  @Override
  public final void onEnd() {
    playSound(4);
  }

  @Override
  public final void onPiecesChanged(final Piece droppedPiece, final List hands) {
    // The winner passed on is always seat 0, the human's seat.
    int turn = 0;

    startFinishGame(turn, droppedPiece, hands);
  }

  @Override
  public final void onPieceSelected(final Piece piece) {
    playSound(1);

    // Check if pieces are exhausted and we need a new round
    if (this.table.getDeck().isEmpty()) {

      showToast(getString(R.string.pieces_exhausted_message));

      startRound(false);
    } else
      scheduleDrop(piece, 1);
  }

  /**
   * Changes the rendition (Views, etc) of tiles when needed.
   */
  @Override
  public final void onUpdate() {

    updateViewSize();

    getGameView().setGame(this.seats, this.table);

    // After a restore, a saved turn above 0 belongs to a bot, which is rescheduled with no dropped
    // piece; turn 0 waits for the human.
    if (this.restored) {
      final int turn = this.table.getTurn();
      if (turn > 0)
        // Resume the bot whose turn it was
        scheduleDrop(null, turn);

      this.restored = false;
    } else {
      announceIndicator();
    }
  }

  @Override
  public final void onBegin() {
    playSound(4);
  }

  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.game_activity);
    
    MobileAds.initialize(this);

    final AdView adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
    .addTestDevice("YOUR_TEST_DEVICE_ID")
    .build();
    
    adView.loadAd(adRequest);
    
    GamePaints.loadResources(this);

    // Setup the game (creating new or restoring old one).
    // Default is new.
    this.setupGame();

    // setupGame ran first, so a missing or unreadable file still leaves a playable new game. Any
    // exception during the restore is logged and the new game stays.
    boolean startNew = true;

    try {
      final String saveFilePath = getStateFilePath();

      final Object obj;
      try (ObjectInputStream inputStream = new ObjectInputStream(
          new FileInputStream(saveFilePath))) {
        obj = inputStream.readObject();
      }
      final GameSnapshot snapshot = (GameSnapshot) obj;
      if (null != snapshot) {

        // Game has been restored, delete the save
        // file.
        final File file = new File(saveFilePath);
        // Deleting the file after reading means a later onCreate restores only what a newer
        // onPause saved.
        if (file.exists()) {
          if (file.delete())
            AppLog.debug("ActivityOkey",
                "Game state " + "file deleted.");
          else
            AppLog.debug("ActivityOkey",
                "Failed to delete " + "game state file.");
        }

        this.dealerIndex = snapshot.roundIndex;
        this.seats = snapshot.hand;
        this.table = snapshot.table;

        this.restored = true;

        if (this.scoreboard == null)
          this.scoreboard = new Scores(0);

        // The snapshot holds no scoreboard, so the totals are rebuilt from the four Player scores
        // in seat order.
        this.scoreboard.setAllScores(((Player) this.seats.getPieces().get(0))
            .getScore(), ((Player) this.seats.getPieces().get(1)).getScore(),
            ((Player) this.seats.getPieces().get(2)).getScore(), ((Player) this.seats
                .getPieces().get(3)).getScore());

        startNew = false;
      }
    } catch (final Exception ex) {
      AppLog.error("ActivityOkey", "Failed to restore game", ex);
    }

    if (startNew)
      this.restored = false;

    this.handler = new GameHandler(this);

    // Hardware volume buttons control the music stream.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    this.activity = this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.paused = true;

    // Every pause saves the table, seats and dealer index to the internal state file so onCreate
    // can resume the round; write errors are only logged.
    final GameSnapshot snapshot = new GameSnapshot();
    snapshot.table = this.table;
    snapshot.hand = this.seats;
    snapshot.roundIndex = this.dealerIndex;
    snapshot.screenWidth = this.getGameView().layout.screenWidth;
    snapshot.screenHeight = this.getGameView().layout.screenHeight;

    try {
      final String saveFilePath = getStateFilePath();

      final ObjectOutput out = new ObjectOutputStream(
          new FileOutputStream(saveFilePath));

      out.writeObject(snapshot);
      out.close();
    } catch (final Exception ex) {
      AppLog.error("ActivityOkey", "Failed to save game state", ex);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.paused = false;
    // A bot turn held back during the pause is posted again with its original piece and seat, then
    // cleared so it runs once.
    if (this.droppedTurn != null) {
      scheduleDrop((Piece) this.droppedTurn.getSerializable("droppedPiece"),
          this.droppedTurn.getInt("tableIndex"));
      this.droppedTurn = null;
    }
  }

  /**
   * Lays out the suggested arrangement of the active hand and prints it.
   */
  public final void logSuggestion() {

    // Uses HandSolver.createNode rather than solve, lays the result out on the view and prints it
    // to standard output.
    final Board board = HandSolver.createNode((List) this.table.getHands().get(
        getGameView().getActivePlayer()), this.table.getIndicator());
    getGameView().layoutTiles(this.table, board);

    System.out.println(board);
  }

  /**
   * Shows a custom toast with the given message.
   */
  public final void showToast(final String msg) {
    final LayoutInflater inflater = getLayoutInflater();
    final View layout = inflater.inflate(R.layout.build_activity,
        findViewById(R.id.toast_layout_root));

    final TextView text = layout.findViewById(R.id.text);
    text.setText(msg);

    final Toast toast = new Toast(getApplicationContext());
    toast.setGravity(10, 0, 0);

    toast.setView(layout);
    
    
    toast.show();

  }

  /**
   * When resetGame is true, the dealer and players are reset before the round. The dealer then
   * advances 0→1→2→3→0, so a reset game starts at seat 1.
   */
  public void startRound(final boolean resetGame) {

   // load an interstitial ad

    MobileAds.initialize(this);
    // A new interstitial is requested at each round start, and GameAdListener is given this ad
    // instance.
    final InterstitialAd interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
    AdRequest interstitialRequest = new AdRequest.Builder()
    .addTestDevice("YOUR_TEST_DEVICE_ID")
    .build();
    interstitialAd.loadAd(interstitialRequest);
    interstitialAd.setAdListener(new GameAdListener(this, interstitialAd));

    
    // Without a reset, the seats and their scores carry over into the new round.
    if (resetGame) {

      this.dealerIndex = 0;
      setupGame();
    }

    updateViewSize();

    // The next seat starts the new round.
    
    dealerIndex++;
    // Wraps 3 back to 0, so each seat opens rounds in turn.
    if (dealerIndex > 3)
      dealerIndex = 0;

    table = GameDataHelper.newGame(this.dealerIndex);

    getGameView().setGame(seats, table);

    announceIndicator();

    // When a bot seat opens, its first move is scheduled with no dropped piece; dealer 0 waits for
    // the human instead.
    if (this.dealerIndex > 0) {
      scheduleDrop(null, this.dealerIndex);
    }
  }

}
