package config;

/**
 * Display switches of the help and Alexa pages.
 */
public class DisplayConfig {

    public static boolean showAlexaIcon = true;
    public static boolean useAlexaLayout = true;
    /** Use the beta profile server. */
    public static boolean beta = false;
}
