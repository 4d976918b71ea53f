package mobi.alriro.lib.packages;

/**
 * Package names of the apps that media is shared to.
 */
public class OtherAppPackages {
    public static final String whatsappPackage = "com.whatsapp";
    public static final String instagramPackage = "com.instagram.android";
    public static final String facebookPackage = "com.facebook.katana";
}
