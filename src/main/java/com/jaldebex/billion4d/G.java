/*
 * Holds app-wide constants: the prefix that checkResponse requires at the start of every server
 * reply, endpoint URLs built from one domain and folder, and favorite-number length limits.
 */
package com.jaldebex.billion4d;

public class G {
    public static final String domain = "draws.example";
    public static final String folder = "/drawcc/drawbillion";

    public static final String myPrefix = "myPrefix8988";

    public static final String specialDrawUrl = "http://" + domain + folder + "/specialdraw.php";
    public static final String resultUrl = "http://" + domain + folder + "/result.php";
    public static final String reviewUrl = "http://" + domain + folder + "/review.php";

    public static final String gameListUrl = "http://" + domain + folder + "/gamelist.php";

    public static final int favoriteNumberMinLength = 3;
    public static final int favoriteNumberMaxLength = 6;
}
