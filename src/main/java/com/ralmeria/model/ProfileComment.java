/*
 * Copies one comment, given as a key-to-value map, into typed public fields. getComments converts
 * a raw list of such maps, in order.
 */
package com.ralmeria.model;

import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfileComment {
	
	public String id;
	public String comment;
	public String from;
	public String fromDog;
	public String fromDogInfoId;
	public String fromUserInfoId;
	public String fromDogPhotoUrl;
	public Date updatedAt;
	
	/**
	 * A missing part shows as "null" in the text.
	 */
	public String getName(){		
		return  fromDog + " and "+ from;		
	}
	
	/**
	 * Each value is cast to its expected type, so a value of another type throws
	 * ClassCastException. Missing keys give null, except the photo URL, which becomes "".
	 */
	public ProfileComment(HashMap<String, Object> data){
		id = (String)data.get("objectId");
		comment = (String)data.get("comment");
		from = (String)data.get("from");
		fromDog = (String)data.get("fromDog");
		fromDogInfoId = (String)data.get("fromDogInfoId");
		fromUserInfoId =(String)data.get("fromUserInfoId");
		ParseFile fromProfile = (ParseFile) data.get("profileThumbnailFile");
		fromDogPhotoUrl = fromProfile != null? fromProfile.getUrl(): "";
		updatedAt = (Date)data.get("updatedAt");
	}
	
	/**
	 * A null list yields an empty list; every element must be a HashMap.
	 */
	public static List<ProfileComment> getComments(List<?> scrap){
		List<ProfileComment> comments = new ArrayList<ProfileComment>(); 
		if(scrap != null){
			for(int i=0;i<scrap.size();i++){
				 HashMap<String, Object> data = (HashMap<String, Object>) scrap.get(i);
				 ProfileComment comment = new ProfileComment(data);
				 comments.add(comment);
			}
		}
		return comments;
	}

	@Override
	public String toString() {
		return "ProfileComment{" +
				"id='" + id + '\'' +
				", comment='" + comment + '\'' +
				", from='" + from + '\'' +
				", fromDog='" + fromDog + '\'' +
				", fromDogInfoId='" + fromDogInfoId + '\'' +
				", fromUserInfoId='" + fromUserInfoId + '\'' +
				", fromDogPhotoUrl='" + fromDogPhotoUrl + '\'' +
				", updatedAt=" + updatedAt +
				'}';
	}
}
