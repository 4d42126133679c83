/*
 * Player record with name, table index, owner and bot flags, and score; its setters return this so
 * calls can be chained.
 */
package com.zentelio.okey.model;

import java.io.Serializable;

public final class Player implements Serializable {

	private int ownerFlag;
	private String playerName;
	private int tableIndex;
	/**
	 * Starts at 1, so isBot() holds for a new Player.
	 */
	private int botFlag = 1;
	private int score;

	private boolean isOwner() {
		return ownerFlag == 1;
	}

	private boolean isBot() {
		return botFlag == 1;
	}

	public final Player setScore(int score) {
		this.score = score;
		return this;
	}

	public final Player setPlayerName(String playerName) {
		this.playerName = playerName;
		return this;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final int getScore() {
		return score;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != null) {
			if (!(obj instanceof Player))
				return super.equals(obj);
			Player player = (Player) obj;
			if (playerName.equals(player.playerName)
					&& tableIndex == player.tableIndex
					&& isOwner() == player.isOwner() && isBot() == player.isBot()
					&& score == player.score) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return 31 * playerName.hashCode() + score;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Player ( ")
				.append(super.toString())
				.append("    playerName = ")
				.append(playerName)
				.append("    tableIndex = ")
				.append(tableIndex)
				.append("    isOwner = ")
				.append(ownerFlag)
				.append("    isBot = ")
				.append(botFlag)
				.append("    score = ")
				.append(score)
				.append("     )");
		return builder.toString();
	}

}
