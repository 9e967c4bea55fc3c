/*
 * Abstract base holding just the action's time as a long, read and written through plain
 * accessors.
 */
package model;

/**
 * Common base of the photo, tweet and check-in actions. The date holds seconds.
 */
public abstract class ISFAction {

	private long date;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
