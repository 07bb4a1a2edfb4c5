/*
 * Holds one vehicle's values with no logic of its own: setters store, getters return, and nothing
 * is checked or derived. Gson writes and reads the private fields by reflection, so the field
 * names are the keys of the stored JSON. Renaming a field leaves it at its default when lists
 * stored under the old name are read. A field the JSON lacks keeps Java's default, which is 0 for
 * numbers and null for strings. MovieCategoryAdapter reads device_Name and device_Id from this
 * class to open a vehicle's detail screen.
 */
package com.zenberel.manager.tracker.Fragment.Monitor;

/**
 * One vehicle as the screens show it: its position and course, its device fields and the status
 * and snippet worked out from its last report. Lists of it are stored as JSON with Gson.
 */
public class MarkerData {
    /**
     * Plain doubles, 0.0 until set or read from JSON.
     */
    private double latitude;
    private double longitude;
    private double angle;
    private int iconId;
    /**
     * Joined with the name as name(id), so "Truck 7" and "12" give the "Truck 7(12)" extra that
     * MovieCategoryAdapter sends to TrackDetailActivity.
     */
    private String device_Id;
    /**
     * An empty name marks the placeholder row of an empty group, and MovieCategoryAdapter starts
     * nothing for it. The adapter calls equalsIgnoreCase on this value, so every row it binds
     * needs a non-null name.
     */
    private String device_Name;
    private String snippet;
    private String status;
    private String time;
    private String numberplate;
    private String uniqueId;
    private String phoneNumber;
    private String group_id;
    private String group_name;
    private String acc;
    private String address;
    private String course;
    private String protocol;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getDevice_Id() {
        return device_Id;
    }

    public void setDevice_Id(String device_Id) {
        this.device_Id = device_Id;
    }

    public String getDevice_Name() {
        return device_Name;
    }

    public void setDevice_Name(String device_Name) {
        this.device_Name = device_Name;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumberplate() {
        return numberplate;
    }

    public void setNumberplate(String numberplate) {
        this.numberplate = numberplate;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
