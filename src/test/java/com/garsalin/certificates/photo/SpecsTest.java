/*
 * Robolectric tests that drive the app's real spec screens. MainActivity fills a LitePal table of
 * specs on its first start, off the main thread, and shows a hot grid. MoreActivity pages through
 * four categories, and SearchActivity filters by typed text. Tapping any row starts
 * PhotographActivity only after camera permission and all-files access are both granted. The
 * helpers build activities, run the main looper through TestSupport until a condition holds, read
 * titles out of the adapters, and tap rows while capturing the intent each tap starts. setUp fixes
 * the static AdConfig fields and registers shared storage before every test.
 */
package com.garsalin.certificates.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garsalin.certificates.photo.activity.MainActivity;
import com.garsalin.certificates.photo.activity.MoreActivity;
import com.garsalin.certificates.photo.activity.PhotographActivity;
import com.garsalin.certificates.photo.activity.SearchActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 5: the hot specs on Home, browsing by category, search and opening the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class SpecsTest {

    @Before
    public void setUp() {
        // These fields are static, so each test sets them here rather than relying on values left
        // behind by an earlier test.
        AdConfig.isVip = true;
        AdConfig.showCounter = 0;
        AdConfig.adsEnabled = true;
        // a device has its shared storage; Environment.isExternalStorageManager() reads it
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Starts the app's main screen and waits until Home has its hot grid (seeded on first start). */
    private static MainActivity startMain() {
        // setup() takes the activity through create, start and resume. The spec table is filled on
        // another thread, so the grid can still be empty when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("hot grid", () -> {
            RecyclerView hot = main.findViewById(R.id.recycler_home_hot);
            // Both checks are needed: the adapter can be attached before any data arrives, while a
            // child count above zero shows that rows have been laid out.
            return hot.getAdapter() != null && hot.getChildCount() > 0;
        });
        return main;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Camera permission and all files access (an app op from Android 11 on), granted or refused. */
    private static void grant(boolean granted) {
        // When refused, the camera permission is denied and the app op is set to MODE_ERRORED.
        // When granted, both are allowed.
        if (granted) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        }
        // The op is set for this app's own uid and package, which is the pair the app's own access
        // check reads.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app().getApplicationInfo().uid, app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // This cast assumes the list is backed by a BaseQuickAdapter holding IdPhotoModel items;
        // any other adapter throws ClassCastException.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            titles.add(((IdPhotoModel) item).getTitle());
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and returns what the screen started then, or null. */
    private static Intent tap(Activity activity, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen or this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click handler can post work to the main looper, so the looper runs before the
        // started intent is read.
        TestSupport.idle(100);
        // getNextStartedActivity removes the intent it returns, so a later call returns the
        // following intent, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The spec that PhotographActivity was started with. */
    private static IdPhotoModel opened(Intent intent) {
        // A null intent fails here with a NullPointerException, and an intent for any other screen
        // fails the assertion.
        assertEquals(PhotographActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("IdPhotoModel");
    }

    @Test
    public void homeShowsHotSpecsStoredOnceAndOpensTheCamera() {
        MainActivity main = startMain();
        RecyclerView hot = main.findViewById(R.id.recycler_home_hot);
        // The hot grid holds 9 of the stored specs, and its first row shows a title, a pixel size
        // and a millimetre size.
        assertEquals(9, hot.getAdapter().getItemCount());
        View first = hot.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("一寸", text(first, R.id.tv_item1));
        assertEquals("295x413px", text(first, R.id.tv_item2));
        assertEquals("25x35mm", text(first, R.id.tv_item3));
        // The first start stores 48 specs.
        assertEquals(48, LitePal.findAll(IdPhotoModel.class).size());

        // A second start must find the table filled and add nothing, so the count stays at 48.
        startMain();
        assertEquals(48, LitePal.findAll(IdPhotoModel.class).size());

        // camera allowed, all files access off: the system page opens, and the camera screen
        // follows only once the user comes back from it with access on
        grant(false);
        // After grant(false), only the camera is granted again, which leaves all-files access as
        // the single missing grant.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Tapping row 1 opens the system all-files access page instead of the camera screen.
        Intent settings = tap(main, hot, 1);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The result code is RESULT_CANCELED both times. What decides the outcome is whether the
        // app op is allowed when the result arrives.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.idle(100);
        // Coming back without access starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        settings = tap(main, hot, 1);
        // Access is turned on between opening the settings page and returning from it, so this
        // return leads on to the camera screen.
        grant(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.idle(100);
        IdPhotoModel spec = opened(shadowOf(main).getNextStartedActivity());
        // Row 1 is the second hot spec, which has an electronic width of 413 pixels.
        assertEquals("二寸", spec.getTitle());
        assertEquals(413, spec.getElectronicWidth());
    }

    @Test
    public void leavingDuringFirstSeedingStillStoresEverySpec() {
        // the seeding thread waits at its first save until the main screen is gone
        synchronized (LitePal.class) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // All 48 specs must still be stored, even though the screen that started the seeding no
        // longer exists.
        TestSupport.waitFor("all specs stored", () -> LitePal.findAll(IdPhotoModel.class).size() == 48);
        // Runs any callbacks the seeding posted back to the main thread, so an error thrown from
        // them fails this test.
        TestSupport.idle(100);
    }

    @Test
    public void shortcutsOpenMoreAtTheirTab() {
        MainActivity main = startMain();
        // Each pair is a shortcut button id and the MoreActivity tab it must open. For example,
        // the second-category button opens tab 1.
        int[][] buttons = {{R.id.btn_home_all, 0}, {R.id.btn_home_first, 0}, {R.id.btn_home_second, 1},
                {R.id.btn_home_third, 0}, {R.id.btn_home_fourth, 3}};
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            // follow checks that MoreActivity was started and builds it from that same intent, so
            // whatever tab extra the intent carries reaches the pager.
            MoreActivity more = TestSupport.follow(main, MoreActivity.class);
            assertEquals(button[1], ((QMUIViewPager) more.findViewById(R.id.qvp_more)).getCurrentItem());
        }
    }

    @Test
    public void eachCategoryListsOnlyItsSpecs() {
        // Starting the main screen first fills the spec table that the category lists query.
        startMain();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        QMUIViewPager pager = more.findViewById(R.id.qvp_more);
        String[] firstTitles = {"一寸", "中国护照", "国家公务员考试", "简历照片"};
        // The expected size of each tab's list, indexed by tab.
        int[] counts = {9, 12, 9, 9};
        // Holds the list of the last tab visited. After the loop that is tab 0, which the final
        // tap uses.
        RecyclerView list = null;
        // the first tab again after paging away still lists its specs
        for (int tab : new int[]{0, 1, 2, 3, 0}) {
            // Passing false switches the tab without a scroll animation, so the new page is
            // current at once.
            pager.setCurrentItem(tab, false);
            TestSupport.idle(100);
            for (Fragment fragment : more.getSupportFragmentManager().getFragments()) {
                // The pager keeps neighbouring fragments alive, so only the resumed one is the
                // visible tab. Its "type" argument is the tab index plus one.
                if (fragment.isResumed() && fragment.getArguments().getInt("type") == tab + 1) {
                    list = fragment.requireView().findViewById(R.id.recycler_more);
                }
            }
            List<String> titles = titles(list);
            assertEquals(counts[tab], titles.size());
            assertEquals(firstTitles[tab], titles.get(0));
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                // Every item in the tab must have the type of that tab, so no spec appears under
                // another category.
                assertEquals(tab + 1, ((IdPhotoModel) item).getType());
            }
        }
        grant(true);
        // With both grants in place, row 1 of the first tab opens the camera screen with that
        // tab's second title.
        assertEquals("二寸", opened(tap(more, list, 1)).getTitle());
    }

    @Test
    public void searchListsMatchesClearsWhenEmptyAndOpensOnlyWithPermissions() {
        startMain();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        RecyclerView list = search.findViewById(R.id.recycler_search);
        // Setting the text starts the filter. The looper then runs so the list can update.
        box.setText("护照");
        TestSupport.idle(100);
        List<String> titles = titles(list);
        // The search text matches five titles, and each of them must contain it.
        assertEquals(5, titles.size());
        for (String title : titles) {
            assertTrue(title, title.contains("护照"));
        }
        assertTrue(titles.contains("日本护照"));

        // Camera permission is refused, so the tap must request it before anything else happens.
        grant(false);
        // Robolectric records the permission request as a started intent, and tap returns that
        // intent.
        Intent ask = tap(search, list, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request the way the system dialog would, with the camera refused, so the app
        // must start nothing afterwards.
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        TestSupport.idle(100);
        assertNull(shadowOf(search).getNextStartedActivity());
        // The camera is now granted but the app op is still MODE_ERRORED, so the tap opens the
        // all-files access page and nothing else.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, tap(search, list, 0).getAction());
        assertNull(shadowOf(search).getNextStartedActivity());
        grant(true);
        // With both grants, the first match opens the camera screen carrying that same spec.
        assertEquals(titles.get(0), opened(tap(search, list, 0)).getTitle());

        // Clearing the box empties the list instead of listing every spec.
        box.setText("");
        TestSupport.idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
