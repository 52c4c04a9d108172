/*
 * Serializable value object for one emergency room: address, city, post code, name, opening hours,
 * phone number and coordinates, all set once by the constructor. Only the distance can change;
 * Data sets it from the current position before sorting rooms nearest first.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;

public class EmergencyRoom implements Serializable{

    /** Metadata **/
    private String      address;
    private String      city;
    private long        id;
    private double      latitude;
    private double      longitude;
    private String      name;
    private String      openingHours;
    private String      phoneNumber;
    private String      postCode;
    /**
     * Stays 0 until setDistance is called, and is in whatever unit the caller computed.
     */
    private double      distance;


    /**
     * Arguments run address, city, id, latitude, longitude, name, opening hours, phone, post code;
     * swapping the two doubles would misplace the room.
     */
    public EmergencyRoom(String mAddress,String mCity,long mId,double mLatitude,double mLontitude,String mName,String mOpeningHours,String mPhoneNumber, String mPostCode){
        address = mAddress;
        city = mCity;
        id = mId;
        latitude = mLatitude;
        longitude = mLontitude;
        name = mName;
        openingHours = mOpeningHours;
        phoneNumber = mPhoneNumber;
        postCode = mPostCode;
    }

    public String getAddress(){
        return address;
    }
    public String getCity(){
        return city;
    }
    public long getId(){
        return id;
    }
    public double getLatitude(){
        return latitude;
    }
    public double getLongitude(){
        return longitude;
    }
    public String getName(){
        return name;
    }
    public String getOpeningHours(){
        return openingHours;
    }
    public String getPhoneNumber(){
        return phoneNumber;
    }
    public String getPostcode(){
        return postCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
