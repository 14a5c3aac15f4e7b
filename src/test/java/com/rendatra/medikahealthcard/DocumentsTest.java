/*
 * Checks the user's documents against the local server. It opens the date list from the home
 * screen and then one date's reports, with their images. It also checks that repeated
 * pull-to-refresh reloads leave the count of NetworkDispatcher threads unchanged, and that a
 * failed reload stops refreshing and shows a toast. documentsOf stores a uid before building the
 * home screen, so each call shows that user's documents.
 */
package com.rendatra.medikahealthcard;

import static com.rendatra.medikahealthcard.TestSupport.await;
import static com.rendatra.medikahealthcard.TestSupport.awaitToast;
import static com.rendatra.medikahealthcard.TestSupport.next;
import static com.rendatra.medikahealthcard.TestSupport.pullDown;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Before
    public void startServer() throws Exception {
        TestSupport.start();
    }

    /**
     * The uid must be written before setup, because the documents screen is opened from a home
     * screen built for that user.
     */
    private static Documents documentsOf(String uid) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btndocumentview).performClick();
        return next(home);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void documentsListTheDatesOfTheUsersReports() throws Exception {
        Documents documents = documentsOf("U1001");
        ListView lv = (ListView) documents.findViewById(R.id.lv);
        await(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 2);
        assertEquals("2026-11-20", text(lv.getAdapter().getView(0, null, lv), android.R.id.text1));
        assertEquals("2026-11-02", text(lv.getAdapter().getView(1, null, lv), android.R.id.text1));

        // U1003 has no documents, so its list screen must give the "No Details" toast.
        documentsOf("U1003");
        awaitToast("No Details");
    }

    /**
     * Counts live JVM threads whose class is named NetworkDispatcher; a rise between two counts
     * would show that reloads start new dispatchers.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("NetworkDispatcher")).count();
    }

    @Test
    public void aDatesReportsShowWithTheirImagesAndReloadWhenPulledOrSaySoWhenTheyCannot() throws Exception {
        Documents documents = documentsOf("U1001");
        ListView lv = (ListView) documents.findViewById(R.id.lv);
        await(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 2);
        // Taps the second date, 2026-11-02, which must be passed on to the reports screen as the
        // "date" extra.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Prescription reports = next(documents);
        assertEquals("2026-11-02", reports.getIntent().getStringExtra("date"));

        RecyclerView rv = (RecyclerView) reports.findViewById(R.id.recyclerView);
        // Both rows and both images must be present. The images come from separate background
        // tasks, so the text alone is not enough to wait for.
        await(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 2
                && ((ImageView) rv.getChildAt(0).findViewById(R.id.reportimage)).getDrawable() != null
                && ((ImageView) rv.getChildAt(1).findViewById(R.id.reportimage)).getDrawable() != null);
        assertEquals("Report : Blood Test", text(rv.getChildAt(0), R.id.reportname));
        assertEquals("Report : X-Ray", text(rv.getChildAt(1), R.id.reportname));

        // Two reloads follow. The thread count taken here must be the same afterwards, so each
        // reload reuses the existing request threads.
        long threads = requestThreads();
        pullDown(reports);
        assertEquals(View.GONE, rv.getVisibility());
        await(() -> rv.getVisibility() == View.VISIBLE && rv.getCount() == 2);
        pullDown(reports);
        await(() -> rv.getVisibility() == View.VISIBLE && rv.getCount() == 2);
        assertEquals(threads, requestThreads());

        // With the server down, a pull must still end the refresh animation and show the failure
        // toast.
        TestSupport.stopServer();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) reports.findViewById(R.id.swipe);
        pullDown(reports);
        await(() -> !swipe.isRefreshing());
        assertEquals("Server Connection Failed!.", ShadowToast.getTextOfLatestToast());
    }
}
