/*
 * Holds a user id, name and selection flag, and builds the Graph API large profile-picture address
 * from the id.
 */
package com.ralmeria.model;

public class FbUser {
    public String id;
    public String name;
    public boolean selected;

    public FbUser(String theId, String theName) {
        id = theId;
        name = theName;
        selected = false;
    }

    public String getProfilePic() {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }

    @Override
    public String toString() {
        return "FbUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
