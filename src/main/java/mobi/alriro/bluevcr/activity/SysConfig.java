/*
 * Holds two public string constants: an analytics key and an ad banner unit id.
 */
package mobi.alriro.bluevcr.activity;

public class SysConfig
{

    public static final String FLURRY_ID="YOUR_FLURRY_API_KEY";
    public static final String admob_banner="YOUR_ADMOB_BANNER_UNIT_ID";

}
