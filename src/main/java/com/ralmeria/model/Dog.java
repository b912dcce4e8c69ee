/*
 * Maps a Parse object of class DogInfo to typed getters and setters, and turns its stored
 * birthdate into display ages. getAge() yields a fractional age in years, which the two formatting
 * methods round down to the nearest half year.
 */
package com.ralmeria.model;

import com.ralmeria.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("DogInfo")
public class Dog extends ParseObject {
    
    public String getBreed() {
        return this.getString("breed");
    }
    
    
    public void setBreed(String breed) {
        this.put("breed", breed);
    }


    /**
     * Reads the "getAlong" key and shows the stored value "everyone", in any letter case, as "all
     * dogs"; other values pass through unchanged.
     */
    public String getAlong(){
        String along = this.getString("getAlong");
        if("everyone".equalsIgnoreCase(along))
            along = "all dogs";
        return along;
    }
    
    
    public void setAlong(String along){
        this.put("getAlong", along);
    }


    public boolean isMale() {
        return this.getBoolean("male");
    }


    public void setIsMale(boolean  male) {
        this.put("male", male);
    }


    /**
     * Returns an empty string when the name key is absent.
     */
    public String getName() {
        if(this.has("name"))
            return this.getString("name");
        return "";
    }


    public void setName(String  name) {
        this.put("name", name);
    }


    public String getSize() {
        return this.getString("size");
    }


    public void setSize(String  size) {
        this.put("size", size);
    }


    /**
     * Without a birthdate the age is 0, which the formatters show as under a year.
     */
    public float getAge() {
        if(this.getDate("birthdate") != null) {
            Date birthDate = this.getDate("birthdate");
            Date nowDate = new Date();
            Utils.log("getAge birth=" + birthDate + ", now=" + nowDate);
            // age in years, counted in whole calendar months (as the profile editor saves birthdates)
            return Utils.monthsSince(birthDate) / 12f;
        }
        return 0;
    }

    /**
     * Rounds down to a half year: 2.7 gives "2.5", 2.3 gives "2", and 0.6 gives "0.5".
     */
    public String getAge(float ageYeares) {
        int intPart = (int)ageYeares;
        float fltPart = ageYeares - intPart;
        Utils.log("getAge intPart=" + intPart + ", fltPart=" + fltPart);
        return (fltPart >= 0.5) ? (intPart + ".5") : Integer.toString(intPart);
    }

    /**
     * Uses the same rounding with wording: 0.8 gives "Less than a year old", 1.2 gives "1 year
     * old", 1.7 gives "1.5 years old", and 3.0 gives "3 years old".
     */
    public String getAgeWithYears(float ageYeares) {
        int intPart = (int)ageYeares;
        float fltPart = ageYeares - intPart;
        Utils.log("getAge intPart=" + intPart + ", fltPart=" + fltPart);
        if(fltPart >= 0.5)
            return (intPart < 1) ? "Less than a year old" : (intPart + ".5 years old");
        else {
            if(fltPart < 0.5 && intPart < 1)
                return "Less than a year old";
            else
                return  intPart + " year" + ((intPart <= 1) ? "" : "s") + " old";
        }
    }
}
