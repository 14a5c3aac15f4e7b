/*
 * Walks the directory screens against the local server, logged in as U1001. Each list is reached
 * the way a user would reach it: a home button opens StateDist, then its submit opens the list.
 * Helpers wait for rows to load, build a row view straight from the adapter, tap rows, and pick
 * spinner items. Further checks cover availability colours, city and hospital-type filters, doctor
 * profiles, the text of map screens, pull-to-refresh reloads, and the behaviour when the server is
 * down.
 */
package com.rendatra.medikahealthcard;

import static com.rendatra.medikahealthcard.TestSupport.await;
import static com.rendatra.medikahealthcard.TestSupport.awaitToast;
import static com.rendatra.medikahealthcard.TestSupport.next;
import static com.rendatra.medikahealthcard.TestSupport.pullDown;
import static com.rendatra.medikahealthcard.TestSupport.text;
import static com.rendatra.medikahealthcard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Runs before each test. The uid is stored after the server is up, so each home screen built
     * later starts as a logged-in user.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit().putString("uid", "U1001").commit();
    }

    /** From the home screen's button, through StateDist, to the list it opens. */
    private static StateDist where(int button) {
        // A fresh home screen is built on every call. StateDist is then built with the intent the
        // button started, so it gets that button's "intent" extra.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(StateDist.class, intent).setup().get();
    }

    /**
     * The category is always typed, even when StateDist hides that field; only the doctor search
     * reads it. The returned screen's type is whatever the caller assigns it to.
     */
    private static <T extends Activity> T choose(int button, String dist, String doccat) throws Exception {
        StateDist where = where(button);
        type(where, R.id.edtstate, "Uttar Pradesh");
        type(where, R.id.edtdist, dist);
        type(where, R.id.edtdoccat, doccat);
        where.findViewById(R.id.txtsubmit).performClick();
        return next(where);
    }

    /**
     * Done only when three things hold: the list is visible, its adapter is set, and the count
     * matches. A visible list left over from an earlier load therefore does not end the wait
     * early.
     */
    private static ListView awaitRows(Activity screen, int list, int rows) throws InterruptedException {
        ListView lv = (ListView) screen.findViewById(list);
        await(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getCount() == rows);
        return lv;
    }

    private static View row(ListView lv, int position) {
        // Asks the adapter for a new view with no view to reuse, so rows can be read without any
        // layout pass.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position).findViewById(id)).getText().toString();
    }

    private static void tap(ListView lv, int position) {
        // Passes the position as the row id too, so any click handler reading either value gets
        // the same number.
        lv.performItemClick(row(lv, position), position, position);
    }

    /**
     * Waits until the spinner's adapter is filled from the server. If items repeat, the last match
     * is selected; if none match, the selection is left as it was. The main looper is then idled
     * so the selection callback runs before the submit button is clicked.
     */
    private static void choose(Activity screen, int spinner, String item) throws InterruptedException {
        Spinner sp = (Spinner) screen.findViewById(spinner);
        await(() -> sp.getAdapter() != null);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(item)) {
                sp.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnsubmit).performClick();
    }

    /**
     * Under this test setup the map fragment's view is a TextView that describes the marker and
     * the camera, so its text stands for what the map shows.
     */
    private static String mapText(Activity from) throws Exception {
        DoctorAddressMapsActivity map = next(from);
        return ((TextView) map.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    /**
     * The first submit has no category and must give a toast and start nothing. Once the category
     * is filled, the doctor-list intent must carry all three values.
     */
    @Test
    public void eachHomeButtonAsksWhereAndOpensItsList() throws Exception {
        StateDist where = where(R.id.btndrfind);
        type(where, R.id.edtstate, "Uttar Pradesh");
        type(where, R.id.edtdist, "Lucknow");
        where.findViewById(R.id.txtsubmit).performClick();
        assertEquals("Enter all the details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(where).getNextStartedActivity());

        type(where, R.id.edtdoccat, "Cardiologist");
        where.findViewById(R.id.txtsubmit).performClick();
        Intent doctors = shadowOf(where).getNextStartedActivity();
        assertEquals(DoctorList.class.getName(), doctors.getComponent().getClassName());
        assertEquals("Cardiologist", doctors.getStringExtra("doccat"));
        assertEquals("Lucknow", doctors.getStringExtra("dist"));
        assertEquals("Uttar Pradesh", doctors.getStringExtra("state"));

        assertTrue(choose(R.id.btnmedicineshop, "Lucknow", "") instanceof MedicalShopList);
        assertTrue(choose(R.id.btnpatholab, "Lucknow", "") instanceof PatholabList);
        assertTrue(choose(R.id.btnhospital, "Lucknow", "") instanceof Hospitallist);
    }

    /**
     * The district is typed in lower case and is still expected to return the two Lucknow
     * cardiologists. Unavailable doctors are shown in red; available ones use the avdrcolor
     * resource.
     */
    @Test
    public void doctorListShowsTheCategoryInTheDistrictAndNarrowsByCity() throws Exception {
        DoctorList doctors = choose(R.id.btndrfind, "lucknow", "Cardiologist");
        ListView lv = awaitRows(doctors, R.id.lv_doctor, 2);
        assertEquals("Dr. Vikram Singh", rowText(lv, 0, R.id.tv_name));
        assertEquals("Singh Heart Care", rowText(lv, 0, R.id.tv_bannername));
        assertEquals("Today Dr. is Not Available", rowText(lv, 0, R.id.tv_available));
        assertEquals(Color.RED, ((TextView) row(lv, 0).findViewById(R.id.tv_available)).getCurrentTextColor());
        assertEquals("Dr. Asha Verma", rowText(lv, 1, R.id.tv_name));
        assertEquals("9810000001", rowText(lv, 1, R.id.tv_dnumber));
        assertEquals("Today Dr. is Available", rowText(lv, 1, R.id.tv_available));
        assertEquals(doctors.getResources().getColor(R.color.avdrcolor),
                ((TextView) row(lv, 1).findViewById(R.id.tv_available)).getCurrentTextColor());

        // Picking a city re-queries the list; the wait ends when it is visible again with just one
        // row.
        choose(doctors, R.id.spnrcity, "Hazratganj");
        await(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 1);
        assertEquals("Dr. Asha Verma", rowText(lv, 0, R.id.tv_name));

        // A district with no doctors in that category must give the "No Details" toast; the screen
        // returned is not needed.
        choose(R.id.btndrfind, "Agra", "Cardiologist");
        awaitToast("No Details");
    }

    /**
     * Tapping row 1 is expected to send did "1". The profile's text and photo load separately, so
     * both are waited for.
     */
    @Test
    public void doctorProfileOpensFromTheListAndItsMapShowsThePlace() throws Exception {
        DoctorList doctors = choose(R.id.btndrfind, "Lucknow", "Cardiologist");
        tap(awaitRows(doctors, R.id.lv_doctor, 2), 1);
        DoctorDetails profile = next(doctors);
        assertEquals("1", profile.getIntent().getStringExtra("did"));
        ImageView photo = (ImageView) profile.findViewById(R.id.dimg);
        await(() -> text(profile, R.id.name).equals("Dr. Asha Verma") && photo.getDrawable() != null);
        assertEquals("MBBS, MD", text(profile, R.id.qualification));
        assertEquals("Cardiology", text(profile, R.id.specialist));
        assertEquals("12 Years", text(profile, R.id.txtexp));
        assertEquals("500.00", text(profile, R.id.txtrs));
        assertEquals("Verma Heart Clinic", text(profile, R.id.txtbanner));
        assertEquals("12 MG Road, Hazratganj", text(profile, R.id.txtadd));
        assertEquals("10 AM - 2 PM", text(profile, R.id.txttimming));
        assertEquals("ECG, Echo", text(profile, R.id.txtservice));

        // The address button is expected to open a map with a marker on the clinic and the camera
        // at zoom 19 on the same point.
        profile.findViewById(R.id.drmapaddress).performClick();
        assertEquals("Marker: Verma Heart Clinic at 26.85,80.9462\nCamera: 26.85,80.9462 zoom 19.0", mapText(profile));
    }

    @Test
    public void medicalShopsOfTheDistrictAreListed() throws Exception {
        // The shop list shows the owner name, shop name, mobile number and address in each row.
        MedicalShopList shops = choose(R.id.btnmedicineshop, "Lucknow", "");
        ListView lv = awaitRows(shops, R.id.lv, 2);
        assertEquals("Jan Aushadhi Kendra", rowText(lv, 0, R.id.txtmedicalname));
        assertEquals("Ramesh Gupta", rowText(lv, 1, R.id.txtname));
        assertEquals("Gupta Medical Store", rowText(lv, 1, R.id.txtmedicalname));
        assertEquals("9800000101", rowText(lv, 1, R.id.txtmobileno));
        assertEquals("Hazratganj, Lucknow", rowText(lv, 1, R.id.txtaddress));
    }

    @Test
    public void pathologyLabsAreListedAndOpenOnTheMapWhenPlaced() throws Exception {
        // Row 0 has no location, so tapping it must give a toast and start nothing. Row 1 has a
        // location and opens the map with the lab's contact name as the marker title.
        PatholabList labs = choose(R.id.btnpatholab, "Lucknow", "");
        ListView lv = awaitRows(labs, R.id.listview, 2);
        assertEquals("Jain Diagnostics", rowText(lv, 0, R.id.txtmedicalname));
        assertEquals("Rao Pathology", rowText(lv, 1, R.id.txtmedicalname));

        tap(lv, 0);
        assertEquals("map view not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(labs).getNextStartedActivity());

        tap(lv, 1);
        assertEquals("Marker: Dr. P. Rao at 26.852,80.94\nCamera: 26.852,80.94 zoom 19.0", mapText(labs));
    }

    /**
     * The first load shows every type. The spinner holds three entries with "All" first, and
     * picking "Eye" narrows the list to the one eye hospital, which has no map location.
     */
    @Test
    public void hospitalsOfEveryTypeAreListedThenOfTheChosenType() throws Exception {
        Hospitallist hospitals = choose(R.id.btnhospital, "Lucknow", "");
        ListView lv = awaitRows(hospitals, R.id.lv_doctor, 2);
        assertEquals("Lucknow Eye Hospital", rowText(lv, 0, R.id.tv_name));
        assertEquals("City Care Hospital", rowText(lv, 1, R.id.tv_name));
        tap(lv, 1);
        assertEquals("Marker: City Care Hospital at 26.8467,80.9462\nCamera: 26.8467,80.9462 zoom 19.0", mapText(hospitals));

        Spinner types = (Spinner) hospitals.findViewById(R.id.spnrtype);
        await(() -> types.getAdapter() != null && types.getCount() == 3);
        assertEquals("All", types.getItemAtPosition(0));
        choose(hospitals, R.id.spnrtype, "Eye");
        await(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 1);
        assertEquals("Aminabad, Lucknow", rowText(lv, 0, R.id.tv_address));
        tap(lv, 0);
        assertEquals("map view not available.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * During a reload the list is hidden. It must come back with the same two rows rather than
     * four, so old rows are replaced, not appended to.
     */
    @Test
    public void pullingTheListDownReloadsItWithoutDoublingRows() throws Exception {
        MedicalShopList shops = choose(R.id.btnmedicineshop, "Lucknow", "");
        ListView lv = awaitRows(shops, R.id.lv, 2);
        pullDown(shops);
        assertEquals(View.GONE, lv.getVisibility());
        awaitRows(shops, R.id.lv, 2);
        assertEquals("Ramesh Gupta", rowText(lv, 1, R.id.txtname));
    }

    /**
     * The server stays down for the rest of this test; the next test's start() brings it back.
     * Each of the four lists must stop its refresh spinner and show the failure toast.
     */
    @Test
    public void listsStopRefreshingAndSaySoWhenTheServerIsUnreachable() throws Exception {
        TestSupport.stopServer();
        for (int button : new int[]{R.id.btndrfind, R.id.btnmedicineshop, R.id.btnpatholab, R.id.btnhospital}) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) choose(button, "Lucknow", "Cardiologist").findViewById(R.id.swipe);
            await(() -> !swipe.isRefreshing());
            assertEquals("Server Connection Failed!.", ShadowToast.getTextOfLatestToast());
        }
    }
}
