package fi.dallatra.ape;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// scratch check by helper resA: every layout/menu of its classes inflates in both themes (deleted after the run)
@RunWith(RobolectricTestRunner.class)
public class ResASmokeTest {
    static final int[] LAYOUTS = {
            R.layout.activity_login, R.layout.dialog_paymentterminal, R.layout.dialog_receiptformatter,
            R.layout.fullscreen_dialog_permission_screen, R.layout.dialog_regcode,
            R.layout.activity_main, R.layout.dialog_logout_kms, R.layout.dialog_nameboard, R.layout.dialog_other_passengers,
            R.layout.activity_base, R.layout.dialog_chauffeursettings, R.layout.activity_settings,
            R.layout.activity_result_test, R.layout.activity_meter, R.layout.dialog_availability, R.layout.dialog_meter_actions,
            R.layout.activity_counter_debug, R.layout.activity_payment, R.layout.dialog_billing_payment,
            R.layout.dialog_bonus_card, R.layout.dialog_card_payment, R.layout.dialog_cash_payment,
            R.layout.dialog_change_contract_sum, R.layout.dialog_custom_billing_payment, R.layout.dialog_omavastuu,
            R.layout.dialog_school_payment, R.layout.dialog_share_payment, R.layout.dialog_vip_card,
            R.layout.spinner_item, R.layout.spinner_item_day, R.layout.activity_receipt, R.layout.dialog_send_receipt_email,
            R.layout.activity_refund, R.layout.activity_discount, R.layout.activity_carpool, R.layout.carpool_row,
            R.layout.dialog_add_grouptrip};
    static final int[] MENUS = {R.menu.menu_login, R.menu.menu_base, R.menu.menu_result_test, R.menu.menu_counter_debug,
            R.menu.menu_payment, R.menu.menu_receipt, R.menu.menu_discount};

    private void inflateAll(int theme) {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(theme);
        AppCompatActivity a = c.create().get();
        FrameLayout root = new FrameLayout(a);
        LayoutInflater li = a.getLayoutInflater();
        for (int id : LAYOUTS) assertNotNull(li.inflate(id, root, false));
        View meter = li.inflate(R.layout.activity_meter, root, false);
        assertTrue(meter.findViewById(R.id.buttonHold) instanceof MaterialButton);
        MaterialButton mb = meter.findViewById(R.id.buttonHold);
        System.err.println("MB enabled=" + mb.isEnabled() + " tint=" + Integer.toHexString(mb.getBackgroundTintList().getColorForState(new int[]{android.R.attr.state_enabled}, 0)) + " text=" + Integer.toHexString(mb.getCurrentTextColor()));
        for (int id : MENUS) {
            PopupMenu pm = new PopupMenu(a, root);
            a.getMenuInflater().inflate(id, pm.getMenu());
            assertTrue(pm.getMenu().size() > 0);
        }
        // the nameboard colour comes from the checked radio button's ColorDrawable background
        Dialog d = new Dialog(a);
        d.setContentView(R.layout.dialog_nameboard);
        RadioGroup g = d.findViewById(R.id.nameboard_colors);
        RadioButton rb = d.findViewById(g.getCheckedRadioButtonId());
        assertEquals(0xFF000000, ((ColorDrawable) rb.getBackground()).getColor());
    }

    @Test
    public void layoutsInflateInDayTheme() {
        inflateAll(R.style.AppTheme);
    }

    @Test
    public void layoutsInflateInDarkTheme() {
        inflateAll(R.style.DarkTheme);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shots() throws Exception {
        for (int theme : new int[]{R.style.AppTheme, R.style.DarkTheme}) {
            org.robolectric.android.controller.ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
            c.get().setTheme(theme);
            AppCompatActivity a = c.create().get();
            for (int id : new int[]{R.layout.activity_login, R.layout.activity_main, R.layout.activity_meter, R.layout.activity_payment, R.layout.dialog_nameboard}) {
                View v = a.getLayoutInflater().inflate(id, new FrameLayout(a), false);
                v.setBackgroundColor(a.getResources().getColor(theme == R.style.AppTheme ? R.color.apeFormBackground_Day : R.color.apeFormBackground, null));
                v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
                v.draw(new android.graphics.Canvas(b));
                try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/resA-" + a.getResources().getResourceEntryName(id) + "-" + (theme == R.style.AppTheme ? "day" : "dark") + ".png")) {
                    b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
                }
            }
        }
    }

    @Test
    public void counterDebugAndDiscountScreensOpen() {
        assertNotNull(Robolectric.buildActivity(CounterDebug.class).setup().get().findViewById(R.id.counterDebug));
        Intent i = new Intent().putExtra("totalSum", 20f);
        DiscountActivity d = Robolectric.buildActivity(DiscountActivity.class, i.setClass(androidx.test.core.app.ApplicationProvider.getApplicationContext(), DiscountActivity.class)).setup().get();
        assertEquals("20,00 €", ((TextView) d.findViewById(R.id.discountTotalSum)).getText().toString().replace('.', ','));
    }
}
