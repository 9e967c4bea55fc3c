/*
 * Groups an optional photo, tweet and check-in behind plain getters and setters; nothing is read
 * from JSON, and all three start as null.
 */
package model;

public class ISFLottery {

	private ISFPhoto photo;
	private ISFTweet tweet;
	private ISFCheckin checkin;

	public ISFLottery() {
		super();
	}

	public ISFPhoto getPhoto() {
		return photo;
	}

	public void setPhoto(ISFPhoto photo) {
		this.photo = photo;
	}

	public ISFTweet getTweet() {
		return tweet;
	}

	public void setTweet(ISFTweet tweet) {
		this.tweet = tweet;
	}

	public ISFCheckin getCheckin() {
		return checkin;
	}

	public void setCheckin(ISFCheckin checkin) {
		this.checkin = checkin;
	}

}
