package fi.dallatra.ape;

import android.content.Context;
import android.content.pm.PackageManager;

public class ProductInfo {

    /**
     * The installed package's version code. The server compares it for updates, and it is shown in
     * the about texts.
     */
    public static int getApeVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
