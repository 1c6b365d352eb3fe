/*
 * Holds the shared preference key strings: the file name passed to getSharedPreferences and the
 * keys stored inside that file.
 */
package mobi.prirafen.appstofiretv;

public class Prefs {

    public static final String KEY_FIRETV_IP = "FIRETV_IP";
    public static final String KEY_FIRETV_APPLIST = "FIRETV_APPLIST";

    public static final String KEY_PREFSFILE = "Apps2FirePrefs";

    public static final String KEY_SHOW_UPLOAD_HELP = "SHOW_UPLOAD_HELP";

    public static final String KEY_FIRETV_FILESYSTEM = "KEY_FIRETV_FILESYSTEM";

    public static final String KEY_USE_ADBSIM = "KEY_USE_ADBSIM";

}
