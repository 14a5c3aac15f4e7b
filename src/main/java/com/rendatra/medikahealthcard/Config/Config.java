/*
 * Holds the server's endpoint addresses as compile-time constants, each made by joining BASE_URL
 * with a path, so every endpoint shares one scheme, host and port.
 */
package com.rendatra.medikahealthcard.Config;

/**
 * The addresses of the app's web server; BASE_URL is the one setting that points the app at it.
 */
public class Config {
    /**
     * Port 8080 on localhost is also where the tests start their server and check for it, so the
     * tests reach it through these same constants.
     */
    public static final String BASE_URL = "http://localhost:8080/";

    /**
     * BASE_URL already ends in a slash, so each path is appended without one.
     */
    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String CHECK_USER_PASSWORD = BASE_URL + "checkuserpassword";
    public static final String CHECKHEALTHCARD_URL = BASE_URL + "checkhealthcard";
    public static final String DOCTORLIST_URL = BASE_URL + "doctorlist";
    public static final String DISTGET_URL = BASE_URL + "distget";
    public static final String DOCTOR_DETAILS_URL = BASE_URL + "doctordetails";
    public static final String HOSPITALTYPE = BASE_URL + "hospitaltype";
    public static final String HOSPITALLIST_URL = BASE_URL + "hospitallist";
    public static final String MEDICAL_SHOP_LIST = BASE_URL + "medicalshoplist";
    public static final String PATHOLAB_LIST = BASE_URL + "patholablist";
    public static final String PRESLIST = BASE_URL + "preslist";
    /**
     * Ends in an open query parameter, so a caller must append the uid value itself before sending
     * a request.
     */
    public static final String PRESDETAILS_UPLOAD_URL = BASE_URL + "presdetails?uid=";
}
