/*
 * Represents a photo action read from server JSON and rendered as a dated sentence.
 * readFromJSONObject fills the ids, text, type, image URL and creation time. The coupon must be
 * attached with setKupon for getString to use the coupon template with brand and amount. The
 * lottery link is only stored and returned.
 */
package model;

import android.annotation.SuppressLint;

import com.renrira.isfmobil.ISFApplication;
import com.renrira.isfmobil.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFPhoto extends ISFAction implements JSONSerializable {

	
	private String id;
	private String userId;
	private String text;
	private String type;
	private String imageUrl;
	
	private ISFLottery lottery;
	
	private ISFKupon kupon;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ISFKupon getKupon() {
		return kupon;
	}

	public void setKupon(ISFKupon kupon) {
		this.kupon = kupon;
	}

	public ISFLottery getLottery() {
		return lottery;
	}

	public void setLottery(ISFLottery lottery) {
		this.lottery = lottery;
	}

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		try {
			setId( jsonObject.getString("id") );
			setUserId( jsonObject.getString("userId") );
			setText( jsonObject.getString("text") );
			setType( jsonObject.getString("type") );
			setImageUrl( jsonObject.getString("imageUrl") );
			// createdAt is passed to the inherited setDate and later read back as seconds by
			// getDateString.
			setDate( jsonObject.getLong("createdAt") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getString() {
		String text = "";
		String date = getDateString();
		String type = getType();
		String amount = "";
		String brand = "";
		
		// A coupon selects photo_text_with_kupon and fills @date, @type, @amount and @brand. Brand
		// and amount stay empty when the coupon has no offer or the offer has no brand.
		if ( getKupon() != null ) {
			
			if ( getKupon().getBrandKupon()!=null && getKupon().getBrandKupon().getBrand()!= null) {
				brand = getKupon().getBrandKupon().getBrand().getName();
			}
			
			if ( getKupon().getBrandKupon()!= null ) {
				amount = getKupon().getBrandKupon().getAmount(); 
			}
			
			text = ISFApplication.getRes().getString(R.string.photo_text_with_kupon);
			text = text.replace("@date", date);
			text = text.replace("@type", type);
			text = text.replace("@amount", amount);
			text = text.replace("@brand", brand);
			
			
			
			
		} else {
			// Without a coupon, only @type and @date are replaced.
			text = ISFApplication.getRes().getString(R.string.photo_text);
			text = text.replace("@type", type);
			text = text.replace("@date", date);
			
			
		}
		
		return text;
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// Seconds are multiplied by a long 1000 to get milliseconds. For example, 86400 becomes
		// 02-01-1970 in UTC, formatted in the default time zone.
		return sdf.format(new Date(getDate()*1000L));
	}

}
