/*
 * A Parse subclass mapped to the server class "PointofIntrest". Most getters and setters read or
 * write one named key, so changes reach the server only when the object is saved. photoURL and
 * reviews are plain Java fields outside the Parse data: they are never saved, and each new
 * instance starts with null and 0.
 */
package com.ralmeria.model;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName("PointofIntrest")
public class PointOfInterest extends ParseObject {
	
	private String photoURL = null;
	private int reviews = 0;
	
	public PointOfInterest(){
		super();
	}

	/**
	 * Any two Parse objects with the same non-empty object id are equal; an object without an id
	 * is unequal even to itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ParseObject) {
			String id = ((ParseObject) o).getObjectId();
			return !TextUtils.isEmpty(id) && id.equals(getObjectId());
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Returns "" rather than null when Name is absent.
	 */
	public String getTitle() {
		if (!has("Name")) {
			return "";
		}
		return getString("Name");
	}

	public void setTitle(String title) {
		put("Name", title);
	}

	/**
	 * A null, empty or whitespace-only Street falls back to the Address key.
	 */
	public String getStreet() {
		String street = getString("Street");
		if (street == null || street.trim().length() == 0) {
			street = getAddress();
		}
		return street;
	}

	public void setStreet(String street) {
		put("Street", street);
	}

	public String getCity() {
		return getString("City");
	}

	/**
	 * A null city is ignored, keeping the stored value; setZip does the same.
	 */
	public void setCity(String city) {
		if (city != null)
			put("City", city);
	}

	public String getCountry() {
		return getString("Country");
	}

	public void setCountry(String country) {
		put("Country", country);
	}

	public String getZip() {
		return getString("Zip");
	}

	public void setZip(String zip) {
		if (zip != null)
			put("Zip", zip);
	}

	public String getCategory() {
		return getString("Category");
	}

	public void setCategory(String category) {
		put("Category", category);
	}

	public String getDescription() {
		return getString("Description");
	}

	public void setDescription(String description) {
		put("Description", description);
	}

	public String getFees() {
		return getString("Fees");
	}

	public String getCreator() {
		return getString("Creator");
	}

	public void setFees(String fees) {
		put("Fees", fees);
	}

	public String getHours() {
		return getString("Hours");
	}

	public void setHours(String hours) {
		put("Hours", hours);
	}

	public String getPetPolicy() {
		return getString("PetPolicy");
	}

	public void setPetPolicy(String petPolicy) {
		put("PetPolicy", petPolicy);
	}

	public String getPhone() {
		return getString("Phone");
	}

	/**
	 * Stores the argument under Phone, whatever the parameter is called.
	 */
	public void setPhone(String hours) {
		put("Phone", hours);
	}

	public boolean isAllowedIndoors() {
		return getBoolean("AllowedIndoors");
	}

	public void setAllowedIndoors(boolean allowedIndoors) {
		put("AllowedIndoors", allowedIndoors);
	}

	public boolean isCoveredSeating() {
		return getBoolean("CoveredSeating");
	}

	public void setCoveredSeating(boolean coveredSeating) {
		put("CoveredSeating", coveredSeating);
	}

	public boolean isDogTreats() {
		return getBoolean("DogTreats");
	}

	public void setDogTreats(boolean dogTreats) {
		put("DogTreats", dogTreats);
	}

	public boolean isPatioSeating() {
		return getBoolean("PatioSeating");
	}

	public void setPatioSeating(boolean patioSeating) {
		put("PatioSeating", patioSeating);
	}

	public boolean isWaitingForReview() {
		return getBoolean("WaitingForReview");
	}

	public void setWaitingForReview(boolean waitingForReview) {
		put("WaitingForReview", waitingForReview);
	}

	public boolean isWaterBowls() {
		return getBoolean("WaterBowls");
	}

	public void setWaterBowls(boolean waterBowls) {
		put("WaterBowls", waterBowls);
	}

	public int getCategoryTag() {
		return getInt("CategoryTag");
	}

	public void setCategoryTag(int tag) {
		put("CategoryTag", tag);
	}

	/**
	 * getDouble yields a primitive, so the boxed result is never null.
	 */
	public Double getRating() {
		return getDouble("Rating");
	}

	public void setRating(double rating) {
		put("Rating", rating);
	}

	/**
	 * Shares the Fees key with the String getter and setter, so whichever setter ran last decides
	 * the stored type.
	 */
	public boolean isFees() {
		return getBoolean("Fees");
	}

	public void setFees(boolean fees) {
		put("Fees", fees);
	}

	public void setCreator(String creator) {
		put("Creator", creator);
	}

	public void setAddress(String address) {
		put("Address", address);
	}

	public String getAddress() {
		return getString("Address");
	}

	/**
	 * Latitude first, then longitude, wrapped in a ParseGeoPoint.
	 */
	public void setGeolocation(double lat, double lng) {
		ParseGeoPoint point = new ParseGeoPoint(lat, lng);
		put("GeoLocation", point);
	}

	public ParseGeoPoint getGeoLocation() {
		return getParseGeoPoint("GeoLocation");
	}

	public void setAffiliateLink(String affLink) {
		put("AffiliateLink", affLink);
	}

	public String getAffiliateLink() {
		return getString("AffiliateLink");
	}
	
	/**
     * @return the url
     */
    public String getPhotoURL() {
            return photoURL;
    }

    /**
     * @param url the url to set
     */
    public void setPhotoURL(String url) {
            this.photoURL = url;
    }

    /**
     * Kept in memory only and never written to the Parse object.
     */
    public int getReviews() {
            return reviews;
    }

    public void setReviews(int reviews) {
            this.reviews = reviews;
    }
}
