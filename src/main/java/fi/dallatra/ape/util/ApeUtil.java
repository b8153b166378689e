package fi.dallatra.ape.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import fi.dallatra.ape.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ApeUtil {

    /** 0 = day theme (AppTheme), 1 = dark theme (DarkTheme). Kept for the life of the process. */
    private static int theme = 0;

    public static int getTheme() {
        return theme;
    }

    /**
     * Switches between the day and the dark theme and recreates the activity, so its views are
     * inflated again with the new theme.
     */
    public static void changeTheme(Activity activity) {
        theme = (theme == 1) ? 0 : 1;
        activity.recreate();
    }

    /**
     * Must be called before setContentView. The themes give plain Activities the window's action bar;
     * AppCompat screens show a Toolbar instead (BaseActivity adds one where the layout has none), so the
     * window's bar is kept off them.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        activity.setTheme(theme == 1 ? R.style.DarkTheme : R.style.AppTheme);
        if (activity instanceof AppCompatActivity && !activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static String streamReadToEnd(InputStream in) throws IOException {
        return new String(streamReadToEndBytes(in), StandardCharsets.UTF_8);
    }

    /** Reads until end of stream. The stream is not closed. */
    public static byte[] streamReadToEndBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** True when no activity of this process is in the foreground. */
    public static boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
