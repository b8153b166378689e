package fi.dallatra.ape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import fi.dallatra.ape.tds.*;
import fi.dallatra.ape.util.ApeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Scratch check (helper resB, deleted afterwards): resB's layouts inflate, with the view types the code casts to. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ResBLayoutsScratchTest {
    static final Object[][] VIEWS = {
        {R.layout.activity_company_edit, R.id.companyedit_contact_name_value, TextView.class, R.id.companyedit_contact_phone_value, TextView.class,
            R.id.companyedit_drivers_table, TableLayout.class, R.id.companyedit_cars_table, TableLayout.class, R.id.companyedit_addnew_button, Button.class,
            R.id.companyedit_contact_editbutton, Button.class, R.id.companyedit_radiogroup, RadioGroup.class, R.id.companyedit_drivers_check, RadioButton.class,
            R.id.companyedit_cars_check, RadioButton.class, R.id.companyedit_drivers_view, View.class, R.id.companyedit_cars_view, View.class},
        {R.layout.dialog_add_driver, R.id.dialog_add_driver_id_value, TextView.class, R.id.dialog_add_driver_pin_value, TextView.class, R.id.dialog_add_driver_id, TextView.class,
            R.id.dialog_add_driver_pin, TextView.class, R.id.dialog_add_driver_forename_edit, EditText.class, R.id.dialog_add_driver_lastname_edit, EditText.class,
            R.id.dialog_add_driver_phone_edit, EditText.class, R.id.dialog_add_driver_email_edit, EditText.class, R.id.dialog_add_driver_cancel, Button.class, R.id.dialog_add_driver_save, Button.class},
        {R.layout.dialog_add_car, R.id.dialog_add_car_pin_value, TextView.class, R.id.dialog_add_car_pin, TextView.class, R.id.dialog_add_car_reg_edit, EditText.class,
            R.id.dialog_add_car_phone_edit, EditText.class, R.id.dialog_add_car_type_spinner, Spinner.class, R.id.dialog_add_car_pax_edit, EditText.class,
            R.id.dialog_add_car_wheelchairs_edit, EditText.class, R.id.dialog_add_car_passengers_with_wheelchairs_edit, EditText.class, R.id.dialog_add_car_tokens, TableLayout.class,
            R.id.dialog_add_car_save, Button.class, R.id.dialog_add_car_cancel, Button.class},
        {R.layout.dialog_edit_contact, R.id.dialog_contact_forename_edit, EditText.class, R.id.dialog_contact_lastname_edit, EditText.class, R.id.dialog_contact_phone_edit, EditText.class,
            R.id.dialog_contact_cancel, Button.class, R.id.dialog_contact_save, Button.class},
        {R.layout.activity_company_registration, R.id.companyreg_savereg_button, Button.class, R.id.companyreg_regcode, EditText.class},
        {R.layout.activity_company_registration_new_company, R.id.companyreg_city_spinner, Spinner.class, R.id.companyreg_name_text, TextView.class, R.id.companyreg_id_text, TextView.class,
            R.id.companyreg_email_text, TextView.class, R.id.companyreg_name_edit, EditText.class, R.id.companyreg_id_edit, EditText.class, R.id.companyreg_phone_edit, EditText.class,
            R.id.companyreg_email_edit, EditText.class, R.id.companyreg_street_edit, EditText.class, R.id.companyreg_zip_edit, EditText.class, R.id.companyreg_city_edit, EditText.class,
            R.id.companyreg_firstname_edit, EditText.class, R.id.companyreg_lastname_edit, EditText.class, R.id.companyreg_contact_phone_edit, EditText.class,
            R.id.companyreg_discount_edit, EditText.class, R.id.companyreg_street_text, View.class, R.id.companyreg_zip_text, View.class, R.id.companyreg_city_text, View.class,
            R.id.companyreg_firstname_text, View.class, R.id.companyreg_lastname_text, View.class, R.id.companyreg_contact_phone_text, View.class, R.id.companyreg_discount_text, View.class},
        {R.layout.activity_latest_travels, R.id.latest_travels_listview, ListView.class, R.id.latest_travels_pin_layout, LinearLayout.class, R.id.latest_travels_pin_edit, EditText.class,
            R.id.latest_travels_pin_send, Button.class, R.id.mailbox_message_anchor, View.class},
        {R.layout.prev_travel_row, R.id.prev_travels_starttime, TextView.class, R.id.prev_travels_endtime, TextView.class, R.id.prev_travels_id, TextView.class, R.id.prev_travels_customer, TextView.class},
        {R.layout.dialog_prev_travel_info, R.id.dialog_prev_travel_id, TextView.class, R.id.dialog_prev_travel_order_id, TextView.class, R.id.dialog_prev_travel_cust_count, TextView.class,
            R.id.dialog_prev_travel_customer, TextView.class, R.id.dialog_prev_travel_destination_address, TextView.class, R.id.dialog_prev_travel_duedate, TextView.class,
            R.id.dialog_prev_travel_endtime, TextView.class, R.id.dialog_prev_travel_phone, TextView.class, R.id.dialog_prev_travel_pickup_address, TextView.class,
            R.id.dialog_prev_travel_selite, TextView.class, R.id.dialog_prev_travel_starttime, TextView.class, R.id.dialog_prev_travel_sum, TextView.class, R.id.dialog_prev_travel_type, TextView.class},
        {R.layout.activity_bulletins, R.id.bulletins_listview, ListView.class, R.id.mailbox_message_anchor, View.class},
        {R.layout.bulletin, R.id.bulletins_time, TextView.class, R.id.bulletins_message, TextView.class, R.id.bulletins_hide, Button.class, R.id.bulletins_delete, Button.class},
        {R.layout.activity_memo, R.id.memo_date, TextView.class, R.id.memo_textarea, EditText.class, R.id.memo_save_button, Button.class, R.id.memo_delete_button, Button.class,
            R.id.memo_print_button, Button.class, R.id.mailbox_message_anchor, View.class},
        {R.layout.list_group, R.id.lblListHeader, TextView.class, R.id.lblListHeaderTime, TextView.class, R.id.lblListHeaderTime2, TextView.class, R.id.lblListHeaderExtra, TextView.class,
            R.id.customer_status_image, ImageView.class, R.id.customer_notification_image, ImageView.class, R.id.preorder_pax, TextView.class, R.id.preorders_token1, ImageView.class,
            R.id.preorders_token2, ImageView.class},
        {R.layout.list_item, R.id.lblListItem, TextView.class, R.id.mailbox_reply_button, Button.class, R.id.mailbox_reply_field, EditText.class, R.id.mailbox_emptyreply_button, TextView.class,
            R.id.mailbox_printer_icon, ImageView.class},
        {R.layout.popup_mailbox_message, R.id.message_popup, TextView.class},
        {R.layout.activity_mailbox, R.id.my_toolbar, Toolbar.class, R.id.activity_mailbox_viewpager, ViewPager.class, R.id.mailbox_message_anchor, View.class},
        {R.layout.activity_account_viewer, R.id.my_toolbar, Toolbar.class, R.id.account_startdate_value, TextView.class, R.id.account_enddate_value, TextView.class,
            R.id.account_infofield, TextView.class, R.id.account_pin_value, EditText.class, R.id.account_print_button, Button.class, R.id.account_servertext, TextView.class,
            R.id.account_serverspinner, Spinner.class, R.id.use_orig_report_type_chip, CheckBox.class},
        {R.layout.activity_order_accept, R.id.activity_orderaccept_acceptbtn, Button.class, R.id.activity_orderaccept_declinebtn, Button.class, R.id.activity_orderaccept_closebtn, Button.class,
            R.id.orderaccept_title_id, TextView.class, R.id.orderaccept_timer, TextView.class, R.id.orderaccept_duedate, TextView.class, R.id.orderaccept_area, TextView.class,
            R.id.orderaccept_address, TextView.class, R.id.orderaccept_custname, TextView.class, R.id.orderaccept_custphone, TextView.class, R.id.orderaccept_desc1, TextView.class,
            R.id.orderaccept_CustomerCount, TextView.class, R.id.orderaccept_desc2, TextView.class, R.id.orderaccept_driver_info, TextView.class, R.id.orderaccept_etagroup, RadioGroup.class,
            R.id.orderaccept_eta5, RadioButton.class, R.id.orderaccept_eta10, RadioButton.class, R.id.orderaccept_eta15, RadioButton.class, R.id.orderaccept_eta_over15, RadioButton.class,
            R.id.orderaccept_etalabel, TextView.class},
        {R.layout.activity_reservation_list, R.id.my_toolbar, Toolbar.class, R.id.reservation_listview, ExpandableListView.class, R.id.reservationlist_notfromlist_button, Button.class,
            R.id.reservationlist_noorders_text, TextView.class},
        {R.layout.dialog_contract_price, R.id.contractPriceGrid, GridView.class, R.id.contractPriceField, EditText.class, R.id.contractDefaultTaxRadio, RadioButton.class,
            R.id.contractIncreasedTaxRadio, RadioButton.class, R.id.contractPriceOkButton, Button.class, R.id.contractPriceCancelButton, Button.class},
        {R.layout.dialog_progress},
        {R.layout.grid_layout},
        {R.layout.list_group_reservationlist, R.id.reservationlist_choose_button, TextView.class, R.id.reservationlist_choose_button_at_customer, TextView.class,
            R.id.reservationlist_header, TextView.class, R.id.reservationlist_header_extra, TextView.class, R.id.reservationlist_time, TextView.class, R.id.reservationlist_choose_contract, TextView.class},
        {R.layout.list_reservation_item, R.id.reservation_list_listbutton, Button.class, R.id.reservationListReleaseButton, Button.class, R.id.reservation_list_navibutton, Button.class,
            R.id.reservationlist_child_beginbutton, Button.class, R.id.reservationlist_child_atCustomer, Button.class, R.id.reservationlist_child_goingTOCustomer, Button.class,
            R.id.reservationlist_mapbutton, Button.class, R.id.reservationlist_signtablebutton, Button.class, R.id.reservation_list_buttonrow, ConstraintLayout.class,
            R.id.reservationlist_child_table, TableLayout.class},
        {R.layout.activity_customer_list, R.id.customer_listview, ExpandableListView.class, R.id.mailbox_message_anchor, View.class},
        {R.layout.popup_clock, R.id.clock_popup, TextView.class},
        {R.layout.list_customer_item, R.id.customerlist_distancetext, TextView.class, R.id.customerlist_item, TextView.class, R.id.customerlist_superinfo, TextView.class,
            R.id.customerlist_destination_button, Button.class, R.id.customerlist_notok_button, Button.class, R.id.customerlist_ok_button, Button.class,
            R.id.customerlist_changeok_button, Button.class, R.id.customerlist_newpickup_button, Button.class, R.id.customerlist_customers, TableLayout.class,
            R.id.customerlist_exportall_button, Button.class, R.id.customerlist_navibutton, Button.class, R.id.customerlist_food_onboard_button, Button.class},
        {R.layout.activity_pre_orders, R.id.my_toolbar, Toolbar.class, R.id.preorders_wait_text, TextView.class, R.id.preorders_listview, ExpandableListView.class, R.id.preorders_noorders_text, TextView.class},
        {R.layout.list_preorder_item, R.id.preorderListItemLabel, TextView.class, R.id.preorderListItemValue, TextView.class},
        {R.layout.activity_receipt_archive, R.id.my_toolbar, Toolbar.class, R.id.receipts_listview, ListView.class, R.id.receipt_archive_pin_layout, LinearLayout.class,
            R.id.receipt_archive_pin_edit, EditText.class, R.id.receipt_archive_pin_send, Button.class, R.id.receipts_no_receipts_text, TextView.class, R.id.receipts_empty_button, View.class},
        {R.layout.activity_station_info, R.id.my_toolbar, Toolbar.class, R.id.stationinfo_wait_text, TextView.class, R.id.stationinfo_listview, ListView.class},
        {R.layout.list_item_stationinfo, R.id.sil_area, TextView.class, R.id.sil_count, TextView.class, R.id.sil_firstcar, TextView.class, R.id.sil_token1, ImageView.class,
            R.id.sil_token2, ImageView.class, R.id.sil_token3, ImageView.class},
        {R.layout.activity_open_orders, R.id.my_toolbar, Toolbar.class, R.id.open_orders_listview, ListView.class, R.id.open_orders_timer, TextView.class},
        {R.layout.openorders_list_group, R.id.oolg_clocktime, TextView.class, R.id.oolg_area, TextView.class, R.id.oolg_desc, TextView.class, R.id.oolg_persons, TextView.class,
            R.id.oolg_token1, ImageView.class, R.id.oolg_token2, ImageView.class, R.id.oolg_token3, ImageView.class},
    };
    // each _day layout holds the same views as its night twin
    static final int[][] DAY = {{R.layout.list_group, R.layout.list_group_day}, {R.layout.list_item, R.layout.list_item_day},
        {R.layout.popup_mailbox_message, R.layout.popup_mailbox_message_day}, {R.layout.activity_order_accept, R.layout.activity_order_accept_day},
        {R.layout.list_group_reservationlist, R.layout.list_group_reservationlist_day}, {R.layout.list_reservation_item, R.layout.list_reservation_item_day},
        {R.layout.list_customer_item, R.layout.list_customer_item_day}, {R.layout.list_preorder_item, R.layout.list_preorder_item_day},
        {R.layout.list_item_stationinfo, R.layout.list_item_stationinfo_day}, {R.layout.openorders_list_group, R.layout.openorders_list_group_day}};

    private void check(Context ctx, Object[] row, int layout) {
        View root = LayoutInflater.from(ctx).inflate(layout, null);
        for (int i = 1; i < row.length; i += 2) {
            View v = root.findViewById((Integer) row[i]);
            String name = ctx.getResources().getResourceEntryName(layout) + "/" + ctx.getResources().getResourceEntryName((Integer) row[i]);
            assertNotNull(name, v);
            assertTrue(name + " is " + v.getClass(), ((Class<?>) row[i + 1]).isInstance(v));
        }
    }

    @Test
    public void layoutsInflateWithTheCodesViewTypes() {
        Context app = ApplicationProvider.getApplicationContext();
        for (int theme : new int[]{R.style.AppTheme, R.style.DarkTheme}) {
            Context ctx = new ContextThemeWrapper(app, theme);
            for (Object[] row : VIEWS) check(ctx, row, (Integer) row[0]);
            for (int[] d : DAY)
                for (Object[] row : VIEWS) if ((Integer) row[0] == d[0]) check(ctx, row, d[1]);
            for (int m : new int[]{R.menu.menu_company_edit, R.menu.menu_company_registration, R.menu.menu_company_registration_new_company,
                    R.menu.menu_order_accept, R.menu.menu_bulletins, R.menu.menu_customer_list}) {
                PopupMenu p = new PopupMenu(ctx, new View(ctx));
                p.getMenuInflater().inflate(m, p.getMenu());
            }
        }
    }

    static void shot(View v, String name) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        new java.io.File("/tmp/resB_shots").mkdirs();
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/resB_shots/" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    static void rows(Context ctx, String name, int... layouts) throws Exception {
        LinearLayout l = new LinearLayout(ctx);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setBackgroundColor(0xFF808080);
        for (int id : layouts) {
            View v = LayoutInflater.from(ctx).inflate(id, l, false);
            for (int vid : new int[]{R.id.reservationlist_choose_contract, R.id.reservationlist_choose_button, R.id.reservationlist_choose_button_at_customer,
                    R.id.customerlist_ok_button, R.id.customerlist_notok_button, R.id.customerlist_destination_button, R.id.preorders_token1, R.id.customer_status_image})
                if (v.findViewById(vid) != null) v.findViewById(vid).setVisibility(View.VISIBLE);
            for (int tid : new int[]{R.id.lblListHeader, R.id.lblListHeaderTime, R.id.lblListHeaderExtra, R.id.reservationlist_header, R.id.reservationlist_time,
                    R.id.reservationlist_header_extra, R.id.customerlist_item, R.id.customerlist_distancetext, R.id.oolg_area, R.id.oolg_clocktime, R.id.oolg_desc,
                    R.id.oolg_persons, R.id.sil_area, R.id.sil_count, R.id.sil_firstcar, R.id.preorderListItemLabel, R.id.preorderListItemValue, R.id.lblListItem,
                    R.id.message_popup, R.id.prev_travels_starttime, R.id.prev_travels_customer, R.id.bulletins_message, R.id.bulletins_time, R.id.clock_popup})
                if (v.findViewById(tid) != null) ((TextView) v.findViewById(tid)).setText("Teksti 12:30 Katu 5");
            l.addView(v);
        }
        int w = View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY);
        l.measure(w, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());
        shot(l, name);
    }

    @Test
    public void screenshots() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        rows(app, "rows_night", R.layout.list_group, R.layout.list_item, R.layout.popup_mailbox_message, R.layout.list_group_reservationlist, R.layout.list_reservation_item,
                R.layout.list_customer_item, R.layout.list_preorder_item, R.layout.list_item_stationinfo, R.layout.openorders_list_group, R.layout.popup_clock);
        rows(app, "rows_day", R.layout.list_group_day, R.layout.list_item_day, R.layout.popup_mailbox_message_day, R.layout.list_group_reservationlist_day, R.layout.list_reservation_item_day,
                R.layout.list_customer_item_day, R.layout.list_preorder_item_day, R.layout.list_item_stationinfo_day, R.layout.openorders_list_group_day, R.layout.prev_travel_row, R.layout.bulletin);
        Context d = new ContextThemeWrapper(app, R.style.AppTheme);
        rows(d, "dialogs", R.layout.dialog_add_car, R.layout.dialog_add_driver, R.layout.dialog_edit_contact, R.layout.dialog_contract_price, R.layout.dialog_progress, R.layout.dialog_prev_travel_info);
    }

    private Activity start(Class<? extends Activity> cls, Intent in, int... ids) {
        Activity a = Robolectric.buildActivity(cls, in).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        try { shot(a.getWindow().getDecorView(), cls.getSimpleName() + ApeUtil.getTheme()); } catch (Exception e) { throw new RuntimeException(e); }
        for (int id : ids) assertNotNull(cls.getSimpleName() + " " + a.getResources().getResourceEntryName(id), a.findViewById(id));
        return a;
    }

    @Test
    public void activitiesStartWithTheirLayouts() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        for (int theme = 0; theme < 2; theme++) {
            Field f = ApeUtil.class.getDeclaredField("theme");
            f.setAccessible(true);
            f.setInt(null, theme);
            start(MemoActivity.class, new Intent(app, MemoActivity.class), R.id.memo_textarea);
            start(CompanyRegistration.class, new Intent(app, CompanyRegistration.class), R.id.companyreg_regcode);
            start(CompanyRegistrationNewCompany.class, new Intent(app, CompanyRegistrationNewCompany.class), R.id.companyreg_city_spinner);
            start(CompanyEditActivity.class, new Intent(app, CompanyEditActivity.class).putExtra("company_json", "[{\"yh_etunimi\":\"A\",\"yh_sukunimi\":\"B\",\"yh_puhelin\":\"1\"},{\"a\":\"1\",\"b\":\"Inva\"}]")
                    .putExtra("company_regcode", "X"), R.id.companyedit_drivers_table);
            start(LatestTravelsActivity.class, new Intent(app, LatestTravelsActivity.class), R.id.latest_travels_pin_edit);
            start(BulletinsActivity.class, new Intent(app, BulletinsActivity.class), R.id.bulletins_listview);
            start(MailboxActivity.class, new Intent(app, MailboxActivity.class), R.id.activity_mailbox_viewpager);
            // the manifest lacks play services' version meta-data; put it in as the manifest would
            android.content.pm.PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new android.os.Bundle();
            pi.applicationInfo.metaData.putInt("com.google.android.gms.version", app.getResources().getInteger(app.getResources().getIdentifier("google_play_services_version", "integer", app.getPackageName())));
            start(MapsActivity.class, new Intent(app, MapsActivity.class), R.id.maps_navibutton, R.id.map);
            start(AccountViewerActivity.class, new Intent(app, AccountViewerActivity.class), R.id.account_infofield);
            String order = "<Order><ID>5</ID><DUEDATE>2024-01-01 10:00:00</DUEDATE><ALUE>A</ALUE><OSOITE>Katu 1</OSOITE><CUST_NAME>N</CUST_NAME>"
                    + "<CUST_PHONE>1</CUST_PHONE><SELITE>s</SELITE><CUSTOMERCOUNT>1</CUSTOMERCOUNT><TUNNISTE>t</TUNNISTE><DRIVER_INFO>d</DRIVER_INFO>"
                    + "<ENNAKKO>0</ENNAKKO><ACCEPT_TIMEOUT>30000</ACCEPT_TIMEOUT></Order>";
            Activity oa = start(OrderAcceptActivity.class, new Intent(app, OrderAcceptActivity.class).putExtra(OrderAcceptActivity.EXTRA_ORDERXML_TO_DISPLAY, order), R.id.orderaccept_etagroup);
            assertEquals("Katu 1", ((TextView) oa.findViewById(R.id.orderaccept_address)).getText().toString());
            assertFalse(oa.isFinishing());
            start(ReservationListActivity.class, new Intent(app, ReservationListActivity.class), R.id.reservation_listview);
            Reservation r = new Reservation();
            r.routePoints = new ArrayList<>();
            r.apecomm = "apecomm0";
            r.exportSystemId = "x";
            r.area = "A";
            start(CustomerListActivity.class, new Intent(app, CustomerListActivity.class).putExtra("reservation", r), R.id.customer_listview);
            start(PreOrdersActivity.class, new Intent(app, PreOrdersActivity.class), R.id.preorders_listview);
            start(ReceiptArchiveNew.class, new Intent(app, ReceiptArchiveNew.class), R.id.receipt_archive_pin_send);
            start(ReceiptArchive.class, new Intent(app, ReceiptArchive.class), R.id.receipts_listview);
            start(StationInfoActivity.class, new Intent(app, StationInfoActivity.class), R.id.stationinfo_listview);
            start(OpenOrdersActivity.class, new Intent(app, OpenOrdersActivity.class), R.id.open_orders_listview);
        }
    }
}
