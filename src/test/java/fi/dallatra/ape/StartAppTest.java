/*
 * A fresh AppDriver before each test starts the local servers and grants the location and
 * Bluetooth permissions, and tearDown stops it so the next test starts with no global app state
 * left over. The single test goes through company registration, checks the saved dispatch address
 * and the login fields, then saves a picture of the screen. screenshot draws an activity
 * off-screen into a PNG, and AppDriver.screenshot calls it too.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: the launcher on a new install asks for the company code, then shows the login fields.
 * Screenshots of both screens go to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The decor view is measured and laid out at exactly 720 by 1280 before drawing, because a
     * view not attached to a real window otherwise keeps zero width and height; the bitmap uses
     * the same size so nothing is cut off.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherAsksForTheCompanyThenShowsTheLoginFields() throws Exception {
        LoginActivity login = app.registerCompany();
        // registerCompany typed COMPANY_CODE, so the saved configuration must now hold the
        // dispatch host that this code selects.
        assertEquals("alpha.dispatch.example", AppGlobals.Conf.getString("tmcpAddrs"));
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // field hidden by its layout fails here.
        for (int id : new int[]{R.id.editTextCarReg, R.id.editTextUserId, R.id.editTextUserPIN, R.id.login_kilometers_field, R.id.btnLoginOK})
            assertTrue(login.findViewById(id).isShown());
        screenshot(login, "login");
    }
}
