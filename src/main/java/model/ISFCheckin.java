/*
 * Represents a check-in at a point, read from server JSON and rendered as a dated sentence.
 * readFromJSONObject fills only the ids, the text and the creation time. The point and coupon
 * objects must be attached with setPoint and setKupon before getString can name the place, brand
 * and amount. getString picks one of two string templates depending on whether a coupon is
 * attached.
 */
package model;

import android.annotation.SuppressLint;

import com.renrira.isfmobil.ISFApplication;
import com.renrira.isfmobil.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFCheckin extends ISFAction implements JSONSerializable {

	private static final String TAG = "ISFCheckin";

	private String id;
	private String userId;
	private String pointId;
	private String text;
	private ISFPoint point;
	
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
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public ISFKupon getKupon() {
		return kupon;
	}
	public void setKupon(ISFKupon kupon) {
		this.kupon = kupon;
	}
	
	public ISFPoint getPoint() {
		return point;
	}
	public void setPoint(ISFPoint point) {
		this.point = point;
	}
	
	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		try {
			setId( jsonObject.getString("id") );
			setUserId( jsonObject.getString("userId") );
			setPointId( jsonObject.getString("pointId") );
			setText( jsonObject.getString("text") );
			// createdAt is stored through the inherited setDate and read back by getDateString as
			// seconds.
			setDate( jsonObject.getLong("createdAt") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getString() {
		String text = "";
		String date = getDateString();
		String pointName = "";
		String amount = "";
		String brand = "";
		
		if ( getPoint() != null ) {
			pointName = getPoint().getName();
		}
		
		// A coupon switches to the longer template. Brand and amount stay empty when the coupon
		// has no offer, or when the offer has no brand.
		if ( getKupon() != null ) {
			
			if ( getKupon().getBrandKupon()!=null && getKupon().getBrandKupon().getBrand()!=null) {
				brand = getKupon().getBrandKupon().getBrand().getName();
			}
			
			if ( getKupon().getBrandKupon()!=null ) {
				amount = getKupon().getBrandKupon().getAmount();
			}
			
			text = ISFApplication.getRes().getString(R.string.checkin_text_with_kupon);
			text = text.replace("@date", date);
			text = text.replace("@point", pointName);
			text = text.replace("@amount", amount);
			text = text.replace("@brand", brand);
			
			
		} else {
			// Without a coupon, only @date and @point are replaced.
			text = ISFApplication.getRes().getString(R.string.checkin_text);
			text = text.replace("@date", date);
			text = text.replace("@point", pointName);
			
			
		}
		
		return text;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// getDate is taken as seconds and multiplied by a long 1000 to get milliseconds. For
		// example, 86400 formats as 02-01-1970 in UTC; the default time zone decides the printed
		// day.
		return sdf.format(new Date(getDate()*1000L));
	}

}
