/*
 * Holds shared constants: a server error text, a date format, the web addresses opened for the
 * learning system, student accounts and teacher evaluation, and a table of building codes with map
 * coordinates. The table is built once, when the class is first initialized, by the private init
 * method. After that it is read through the public static field. Other classes read these values
 * directly; for example, UserProfile sends its logout request to CULEARN_LOGOUT_URL.
 */
package com.dorrerex.carleton;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

public class AppConsts {

    /**
     * Holds the exact error text this message carries, so any string comparison against it must
     * match case, spacing and punctuation.
     */
    public static final String SERVER_ERROR_AUTHENTICATION = "ERROR: key expired";

    /**
     * The fixed pattern gives a four-digit year, two-digit month and two-digit day joined by
     * hyphens. The set locale keeps the output from changing with the device's language.
     */
    public static final SimpleDateFormat CLASS_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);

    // Login url's
    public static final String CULEARN_STARTING_URL = "https://lms.university.example/moodle/my/";
    public static final String CULEARN_LOGIN_URL = "https://www.university.example/lms/";
    /**
     * UserProfile.logoutFromCulearns passes this through NetworkInstance.baseUrl and requests it
     * on a background thread at logout.
     */
    public static final String CULEARN_LOGOUT_URL = "https://lms.university.example/moodle/local/cmsso/?logout=1";

    public static final String STUDENT_ACCOUNT_INFO_URL = "http://www5.university.example/financialservices/student-accounts-receivable/";

    public static final String TEACHER_EVALUATION_URL = "https://evaluation.university.example/tevaluation-m.te";

    /**
     * This is filled by init() during class initialization, so it is complete before any code can
     * read it. Hashtable throws NullPointerException for a null key, so callers must not look up a
     * null building code.
     */
    public static final Hashtable<String, LatLng> buildingTable = init();

    /**
     * Keys are case-sensitive building codes, and each value is a latitude and longitude in
     * degrees. A lookup must match a key exactly, so "ac" finds nothing where "AC" does. Every key
     * here is distinct, so no put replaces an earlier one.
     */
    private static Hashtable<String, LatLng> init(){
        Hashtable<String, LatLng> buildings = new Hashtable<>();
        buildings.put("AC", new LatLng(45.386188,-75.694014));
        buildings.put("DH", new LatLng(45.387879,-75.697539));
        buildings.put("GH", new LatLng(45.386697, -75.697303));
        buildings.put("GR", new LatLng(45.386406, -75.698494));
        buildings.put("LH", new LatLng(45.385743, -75.698242));
        buildings.put("RH", new LatLng(45.386154, -75.69726));
        buildings.put("RU", new LatLng(45.386945, -75.698531));
        buildings.put("SH", new LatLng(45.387680, -75.69704));
        buildings.put("AB", new LatLng(45.383351, -75.694395));
        buildings.put("SA", new LatLng(45.381169, -75.699631));
        buildings.put("SR", new LatLng(45.380606, -75.699717));
        buildings.put("SC", new LatLng(45.382778, -75.696949));
        buildings.put("SP", new LatLng(45.387446, -75.698344));
        buildings.put("TB", new LatLng(45.382695, -75.698279));
        buildings.put("UC", new LatLng(45.383340, -75.697936));
        buildings.put("AA", new LatLng(45.383969, -75.697453));
        buildings.put("CC", new LatLng(45.385480, -75.694095));
        buildings.put("TT", new LatLng(45.384470, -75.693628));
        buildings.put("DT", new LatLng(45.382545, -75.699336));
        // F, FH and FR share one coordinate, and so do MB and NB. These codes are aliases that put
        // the same pin on the map.
        buildings.put("F", new LatLng(45.386907, -75.694535));
        buildings.put("GY", new LatLng(45.385717, -75.693258));
        buildings.put("HP", new LatLng(45.382130, -75.697614));
        buildings.put("LS", new LatLng(45.381226, -75.698107));
        buildings.put("LA", new LatLng(45.380902, -75.69906));
        buildings.put("ME", new LatLng(45.384639, -75.698301));
        buildings.put("MB", new LatLng(45.384459, -75.69476));
        buildings.put("MC", new LatLng(45.384990, -75.69690));
        buildings.put("ML", new LatLng(45.381859, -75.699642));
        buildings.put("PA", new LatLng(45.381847, -75.698569));
        buildings.put("LE", new LatLng(45.387932, -75.698821));
        buildings.put("NB", new LatLng(45.384459, -75.694760));
        buildings.put("AP", new LatLng(45.382778, -75.69903));
        buildings.put("PH", new LatLng(45.385713, -75.697008));
        // This is the only key with spaces. Its point is about 0.037 degrees of latitude, roughly
        // 4 km, north of the other entries.
        buildings.put("U OF O", new LatLng(45.423388, -75.684021));
        buildings.put("AH", new LatLng(45.386425, -75.693194));
        buildings.put("FH", new LatLng(45.386907, -75.694535));
        buildings.put("FR", new LatLng(45.386907, -75.694535));
        buildings.put("CB", new LatLng(45.38422,-75.69854));
        buildings.put("RB", new LatLng(45.38237,-75.69621));
        buildings.put("LX", new LatLng(45.38420,-75.69730));
        buildings.put("AT", new LatLng(45.382867, -75.699081));
        return buildings;
    }

}
