// Stand-in for the game-server client's level of the week (gdx-gameservices); see PlaytomicServicesHandler.
package net.spookygames.gdx.gameservices.level;

import java.util.Date;

/**
 * A weekly map: its number, the week it runs, and its JSON as LevelLoaderJson reads it.
 */
public class LevelEntry {

	private final int level;
	private final Date dateBegin;
	private final Date dateEnd;
	private final String data;

	public LevelEntry(int level, Date dateBegin, Date dateEnd, String data) {
		this.level = level;
		this.dateBegin = dateBegin;
		this.dateEnd = dateEnd;
		this.data = data;
	}

	public int getLevel() {
		return level;
	}

	public Date getDateBegin() {
		return dateBegin;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public String getData() {
		return data;
	}
}
