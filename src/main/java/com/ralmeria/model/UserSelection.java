/*
 * Holds an id, first name and two image URLs for a chosen user so lists of choices can pass
 * between Android components as Parcelables. Instances come from Parse user-info and dog objects
 * or from a Parcel, and getIds flattens a list back to its ids.
 */
package com.ralmeria.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralmeria.utils.ParseUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;

public class UserSelection implements Parcelable {
	public String id;
	public String name;
	public String thumbImgUrl;
	public String fullImgUrl;
	
	public UserSelection(String emptyId) {
		id = emptyId;
		name = "";
		thumbImgUrl = "";
		fullImgUrl = "";
	}
	
	/**
	 * Images come from the dog object when one is given, otherwise from the user-info object; a
	 * missing file gives "" rather than null.
	 */
	public UserSelection(ParseObject userInfo, ParseObject dogInfo) {
		id = userInfo.getObjectId();
		name = ParseUtil.optString(userInfo, "firstname", "");
		if (dogInfo != null) {
			ParseFile thumbnail = ParseUtil.optParseFile(dogInfo, "profileThumbnailFile");
			thumbImgUrl = (thumbnail != null) ? thumbnail.getUrl() : "";
			ParseFile profileImage = ParseUtil.optParseFile(dogInfo, "profileImageFile");
			fullImgUrl = (profileImage != null) ? profileImage.getUrl() : "";
		} else {
			ParseFile thumbnail = ParseUtil.optParseFile(userInfo, "profileThumbnailFile");
			thumbImgUrl = (thumbnail != null) ? thumbnail.getUrl() : "";
			ParseFile profileImage = ParseUtil.optParseFile(userInfo, "profileImageFile");
			fullImgUrl = (profileImage != null) ? profileImage.getUrl() : "";
		}
	}


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * scrambles the fields.
     */
    public UserSelection(Parcel p) {
		id = p.readString();
		name = p.readString();
		thumbImgUrl = p.readString();
		fullImgUrl = p.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public UserSelection createFromParcel(Parcel p) {
            return new UserSelection(p);
        }

        public UserSelection[] newArray(int size) {
            return new UserSelection[size];
        }
    };
    
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(thumbImgUrl);
		out.writeString(fullImgUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null input yields an empty list.
	 */
	public static ArrayList<String> getIds(ArrayList<UserSelection> users) {
		ArrayList<String> result = new ArrayList<String>();
		if (users != null) {
			for (UserSelection user : users) {
				result.add(user.id);
			}
		}
		return result;
	}

	/**
	 * Two selections match when their ids are equal ignoring case; other types fall back to
	 * identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof UserSelection) {
			return ((UserSelection)o).id.equalsIgnoreCase(id);
		} else {
			return super.equals(o);
		}
	}
}
