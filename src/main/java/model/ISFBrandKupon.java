/*
 * Holds one brand's coupon offer: an amount, six image URLs split by language and screen density,
 * the brand that owns it and the coupons issued from it. readFromJSONObject fills the scalar
 * fields from a server object. When a nested brand object is present, it also upserts that brand
 * into the store database and links it. addKupon and removeKupon keep both sides of the coupon
 * link in step. getString and getLocalizedAndScaledImageUrl turn the stored fields into display
 * text and one image URL for the current device.
 */
package model;

import com.renrira.isfmobil.ISFApplication;
import com.renrira.isfmobil.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFBrandKupon implements JSONSerializable {

	private static final String TAG = "ISFBrandKupon";

	private String id;
	private String brandId;
	private String amount;

	private String imageTrM;
	private String imageTrH;
	private String imageTrXH;
	private String imageEnM;
	private String imageEnH;
	private String imageEnXH;

	private ISFBrand brand;
	/**
	 * Starts empty rather than null, so getKupons and the membership checks work before any coupon
	 * is added.
	 */
	private ArrayList<ISFKupon> kupons = new ArrayList<ISFKupon>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getImageTrM() {
		return imageTrM;
	}
	public void setImageTrM(String imageTrM) {
		this.imageTrM = imageTrM;
	}
	public String getImageTrH() {
		return imageTrH;
	}
	public void setImageTrH(String imageTrH) {
		this.imageTrH = imageTrH;
	}
	public String getImageTrXH() {
		return imageTrXH;
	}
	public void setImageTrXH(String imageTrXH) {
		this.imageTrXH = imageTrXH;
	}
	public String getImageEnM() {
		return imageEnM;
	}
	public void setImageEnM(String imageEnM) {
		this.imageEnM = imageEnM;
	}
	public String getImageEnH() {
		return imageEnH;
	}
	public void setImageEnH(String imageEnH) {
		this.imageEnH = imageEnH;
	}
	public String getImageEnXH() {
		return imageEnXH;
	}
	public void setImageEnXH(String imageEnXH) {
		this.imageEnXH = imageEnXH;
	}
	public ISFBrand getBrand() {
		return brand;
	}
	public void setBrand(ISFBrand brand) {
		this.brand = brand;
	}
	
	public ArrayList<ISFKupon> getKupons() {
		return kupons;
	}

	/**
	 * Adding a coupon already in the list does nothing; otherwise the coupon is appended and its
	 * back-reference is pointed at this offer, so both sides agree.
	 */
	public void addKupon(ISFKupon kupon) {
		if ( !hasKupon(kupon) ) {
			kupons.add(kupon);
			kupon.setBrandKupon(this);
		}
	}

	/**
	 * Only a coupon found in the list has its back-reference cleared, so removing a coupon that is
	 * not in this list leaves its link alone.
	 */
	public void removeKupon(ISFKupon kupon) {
		if ( hasKupon(kupon) ) {
			kupons.remove(kupon);
			kupon.setBrandKupon(null);
		}
	}

	/**
	 * Membership uses indexOf, so it follows ISFKupon's equals rather than identity.
	 */
	private Boolean hasKupon(ISFKupon kupon) {
		return kupons.indexOf(kupon)>=0 ? true : false;
	}
	
	// Picks the image getter matching the display language and screen density via reflection
	public String getLocalizedAndScaledImageUrl() {
		String methodName;
		String result = "";
		
		// getDisplayLanguage returns the language name localized for the device's locale, so only
		// an English locale matches "English"; every other language selects the Tr images.
		String language = Locale.getDefault().getDisplayLanguage();
		float density = ISFApplication.getRes().getDisplayMetrics().density;
		
		methodName = "getImage";
		if ( !language.equals("English") ) {
			methodName += "Tr";
		} else {
			methodName += "En";
		}
		
		// Any density other than exactly 1.0 or 1.5 falls to XH. For example, an English device at
		// density 2.0 builds getImageEnXH, and one at 0.75 also gets XH.
		if ( density == 1.0f ) {
			methodName += "M";
		} else if ( density == 1.5 ) {
			methodName += "H";
		} else {
			methodName += "XH";
		}
		
		Method method = null;
		
	    // A missing or inaccessible getter leaves method null, and a failed invoke leaves result
	    // unchanged, so in those cases the method returns the empty string instead of throwing.
	    try {
	        method = this.getClass().getMethod(methodName);
	    } catch (SecurityException e) {
	    } catch (NoSuchMethodException e) {
	    }
	    
	    if ( method != null ) {
	        try {
	        	result = (String)method.invoke(this);
	        } catch (IllegalArgumentException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
	    }
	    
	    return result;
	    
	}
	
	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		try {
			// Each getString throws JSONException when its key is absent; the catch then stops
			// reading, keeping the fields set before the missing key.
			setId( jsonObject.getString("id") );
			setAmount( jsonObject.getString("amount") );
			setImageTrM( jsonObject.getString("imageTrM") );
			setImageTrH( jsonObject.getString("imageTrH") );
			setImageTrXH( jsonObject.getString("imageTrXH") );
			setImageEnM( jsonObject.getString("imageEnM") );
			setImageEnH( jsonObject.getString("imageEnH") );
			setImageEnXH( jsonObject.getString("imageEnXH") );
			setBrandId( jsonObject.getString("brandId") );
			
			// The brand is linked only when "brand" holds a nested object; any other value, such
			// as a JSON null or a plain id, leaves brand unchanged.
			if ( jsonObject.get("brand").getClass().equals(JSONObject.class) ) {
				JSONObject brandObject = jsonObject.getJSONObject("brand");
				String brandId = brandObject.getString("id");
				// An existing store copy is reused, refreshed in place and updated rather than
				// duplicated; only an unknown id creates and inserts a new brand.
				ISFBrand brand = ISFApplication.getStoreDatabase().getBrandTable().get(brandId);
				if ( brand == null ) {
					brand = new ISFBrand();
					brand.readFromJSONObject(brandObject);
					ISFApplication.getStoreDatabase().getBrandTable().insert(brand);
				} else {
					brand.readFromJSONObject(brandObject);
					ISFApplication.getStoreDatabase().getBrandTable().update(brand);
				}
				setBrand( brand );
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getString() {
		String brand = "";
		String amount = "";
		
		if ( getBrand() != null ) {
			brand = getBrand().getName();
		}
		
		amount = getAmount();
		
		// The kupon_item_text template carries @brand and @amount placeholders; with no linked
		// brand, @brand becomes empty.
		String result = ISFApplication.getRes().getString(R.string.kupon_item_text);
		
		result = result.replace("@brand", brand);
		result = result.replace("@amount", amount);
		
		
		return result;
	}
	
}
