/*
 * Represents one coupon issued to a user and resolves its links from server JSON.
 * readFromJSONObject reads the ids and looks up the related photo, tweet and check-in in the store
 * database by id. It then upserts the nested brand offer before linking it. Photos, tweets and
 * check-ins are only read from their tables here, never created, so those records need to be
 * stored first to be linked.
 */
package model;

import android.util.Log;

import com.renrira.isfmobil.ISFApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFKupon implements JSONSerializable {

	private static final String TAG = "ISFKupon";

	private String id;
	private long createdAt;

	private String brandKuponId;
	private String photoId;
	private String tweetId;
	private String checkinId;

	private ISFBrandKupon brandKupon;
	private ISFPhoto photo;
	private ISFTweet tweet;
	private ISFCheckin checkin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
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

	public ISFBrandKupon getBrandKupon() {
		return brandKupon;
	}

	public void setBrandKupon(ISFBrandKupon brandKupon) {
		this.brandKupon = brandKupon;
	}

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		Log.d(TAG, "readFromJSONObject:jsonObject:" + jsonObject);
		try {
			setId(jsonObject.getString("id"));
			// createdAt arrives as a string and is parsed with Long.parseLong, so a non-numeric
			// value throws NumberFormatException, which the JSONException catch does not handle.
			setCreatedAt(Long.parseLong(jsonObject.getString("createdAt")));

			setBrandKuponId(jsonObject.getString("brandKuponId"));

			String photoId = jsonObject.getString("photoId");

			setPhotoId(photoId);

			// An id of "0" means no linked photo and skips the lookup; the tweet and check-in ids
			// below follow the same rule.
			if (!photoId.equals("0")) {
				ISFPhoto photo = ISFApplication.getStoreDatabase()
						.getPhotoTable().get(photoId);
				setPhoto(photo);
			}

			String tweetId = jsonObject.getString("tweetId");

			setTweetId(tweetId);

			if (!tweetId.equals("0")) {
				ISFTweet tweet = ISFApplication.getStoreDatabase()
						.getTweetTable().get(tweetId);
				setTweet(tweet);
			}

			String checkinId = jsonObject.getString("checkinId");

			setCheckinId(checkinId);

			if (!checkinId.equals("0")) {
				ISFCheckin checkin = ISFApplication.getStoreDatabase()
						.getCheckinTable().get(checkinId);
				setCheckin(checkin);
			}

			// Only a nested object is upserted; reading it also runs
			// ISFBrandKupon.readFromJSONObject, which may in turn insert or update the brand.
			if (jsonObject.get("brandKupon").getClass()
					.equals(JSONObject.class)) {
				JSONObject brandKuponObject = jsonObject
						.getJSONObject("brandKupon");
				String brandKuponId = brandKuponObject.getString("id");

				ISFBrandKupon brandKupon = ISFApplication.getStoreDatabase()
						.getBrandKuponTable().get(brandKuponId);

				if (brandKupon == null) {
					brandKupon = new ISFBrandKupon();
					brandKupon.readFromJSONObject(brandKuponObject);
					ISFApplication.getStoreDatabase().getBrandKuponTable()
							.insert(brandKupon);
				} else {
					brandKupon.readFromJSONObject(brandKuponObject);
					ISFApplication.getStoreDatabase().getBrandKuponTable()
							.update(brandKupon);
				}
				// Only this side of the link is set; unlike ISFBrandKupon.addKupon, this leaves
				// the offer's kupons list unchanged.
				setBrandKupon(brandKupon);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBrandKuponId() {
		return brandKuponId;
	}

	public void setBrandKuponId(String brandKuponId) {
		this.brandKuponId = brandKuponId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getTweetId() {
		return tweetId;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public String getCheckinId() {
		return checkinId;
	}

	public void setCheckinId(String checkinId) {
		this.checkinId = checkinId;
	}

}
