/*
 * Holds one contact's name, mobile number, email, id and image fields as public strings, each also
 * reachable through a getter and setter pair.
 */
package com.ralmeria.model;

public class ContactPeople {

    public String Name;
    public String Mobile;
    public String Email;
    public String Id;
    public String Image;
    public String ImagePath;
    /**
     * Starts at 1 for contacts built with either constructor; only setStatusType changes it.
     */
    public int statusType = 1;
    
    /**
     * Leaves every string field null.
     */
    public ContactPeople()
    {

    }
    
    /**
     * Sets every string field but leaves statusType at its default.
     */
    public ContactPeople(String Name,String Mobile,String Email,String Id,String Image,String ImagePath)
    {
        this.Name = Name;
        this.Mobile = Mobile;
        this.Email = Email;
        this.Id = Id;
        this.Image = Image;
        this.ImagePath = ImagePath;
    }
    
    public String getImagePath() {
        return ImagePath;
    }
    
    public void setImagePath(String ImagePath) {
        this.ImagePath = ImagePath;
    }
    
    public String getImage()
    {
        return Image;
    }
    
    public void setImage(String Image)
    {
        this.Image = Image;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String getMobile()
    {
        return Mobile;
    }

    public void setMobile(String Mobile)
    {
        this.Mobile = Mobile;
    }
    
    public String getEmail()
    {
        return Email;
    }

    public void setEmail(String Email)
    {
        this.Email = Email;
    }

    public String getId()
    {
        return Id;
    }

    public void setId(String Id)
    {
        this.Id = Id;
    }
    
    public int getStatusType() {
        return statusType;
    }
    
    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

}
