/*
 * Drives ModActivity against the backend through these cases: fetching a listed mod in full, the
 * description step and the downloads step, and a download that passes through the link dialog,
 * rate dialog, storage permissions and DownloadService. It also covers the rating link to the
 * store, a failed download, and the finished screen that goes on to TopModsActivity or closes. The
 * open helper builds the screen and waits until its download rows are built and refreshing has
 * stopped. Ad fill is turned on only by the tests that need it, and off after each test.
 */
package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.solrovex.addons.all.pe.glgl.mod.Mod;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class ModActivityTest extends BackendTest {

    private final App app = App.getInstance();

    @After
    public void noFill() {
        MobileAds.setFill(false);
    }

    /** Mod number i of the backend's first page, as the list hands it on: without lists. */
    private static Mod listed(int i) throws Exception {
        return App.getRetrofitApi().getAllAddons("new", 1).execute().body().get(i);
    }

    /**
     * rows is the expected number of download rows; refreshing must also stop, so the check passes
     * only after the screen's backend load has settled.
     */
    private static Activity open(Intent intent, int rows) throws Exception {
        Activity activity = Robolectric.buildActivity(ModActivity.class, intent).setup().get();
        waitFor(() -> rows(activity).getChildCount() == rows && !refreshing(activity));
        return activity;
    }

    /**
     * next true opens the description step with hidden rows; false opens the downloads step.
     */
    private static Intent intent(Mod mod, boolean next) {
        return new Intent(App.getInstance(), ModActivity.class).putExtra("mod", mod).putExtra("next", next);
    }

    private static LinearLayout rows(Activity activity) {
        return activity.findViewById(R.id.layout_downloads);
    }

    private static boolean refreshing(Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing();
    }

    private static String action(Activity activity, int row) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(R.id.item_action)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void modFromTheListIsFetchedWholeAndNextShowsTheDownloads() throws Exception {
        // A listed mod has no downloads or images, so the 2 rows and 1 image prove the screen
        // fetched the whole mod.
        Activity details = open(intent(listed(1), true), 2);
        assertEquals(View.GONE, rows(details).getVisibility());
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.layout_images)).getChildCount());
        assertEquals("Chairs, tables and lamps for every house.", text(details, R.id.item_text).trim());

        // The next button opens a new ModActivity with next false rather than showing the rows in
        // place.
        details.findViewById(R.id.button_next).performClick();
        Intent next = nextStarted(details, ModActivity.class);
        assertFalse(next.getBooleanExtra("next", true));
        Activity downloads = open(next, 2);
        assertEquals(View.VISIBLE, rows(downloads).getVisibility());
        assertEquals("Furniture Pack (Part 2)", ((TextView) rows(downloads).getChildAt(1).findViewById(R.id.text_button_install)).getText().toString());

        // The listener is read from the layout's private field to refresh without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(downloads.findViewById(R.id.refresh_layout), "mListener");
        refresh.onRefresh();
        waitFor(() -> !refreshing(downloads));
        // Refreshing rebuilds the rows instead of adding to them, so the count stays 2.
        assertEquals(2, rows(downloads).getChildCount());
    }

    @Test
    public void backendFailureKeepsTheModItHad() throws Exception {
        // Gson's lenient parsing accepts the single quotes; this is a mod the backend cannot
        // answer for.
        Mod lost = new Gson().fromJson("{'title': 'Lost', 'text': 'Still here', 'url': 'https://addons.example/mod/lost'}", Mod.class);
        Activity activity = open(intent(lost, false), 0);
        // With the call failed, the screen keeps the intent's text and shows 0 rows, as the mod
        // has no downloads.
        assertEquals("Still here", text(activity, R.id.item_text));
    }

    @Test
    public void downloadGoesThroughLinkDialogRateDialogAndPermissionsToTheService() throws Exception {
        // Fill, ad link and dialogs are on, with an interstitial loaded beforehand so the shows
        // counted at the end can happen.
        MobileAds.setFill(true);
        app.setShowAdLink(true);
        app.setShowDialogs(true);
        app.loadInter();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = open(intent(listed(1), false), 2);
        ShadowActivity shadow = shadowOf(activity);
        // With the ad link on, tapping row 0 first opens DialogDownloadDeItActivity for a result
        // with code 400, titled with the mod.
        rows(activity).getChildAt(0).performClick();

        ShadowActivity.IntentForResult linkDialog = shadow.getNextStartedActivityForResult();
        assertEquals(400, linkDialog.requestCode);
        Activity dialog = Robolectric.buildActivity(DialogDownloadDeItActivity.class, linkDialog.intent).setup().get();
        assertEquals("Furniture Pack", text(dialog, R.id.itemTitle));
        dialog.findViewById(R.id.item_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Feeding RESULT_OK back makes the screen show the rate dialog.
        shadow.receiveResult(linkDialog.intent, Activity.RESULT_OK, null);

        RatingBar rating = ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar);
        // A rating under 4 asks for storage permissions with code 155, and no service starts
        // before they are granted.
        rating.setRating(3);
        assertEquals(155, shadow.getLastRequestedPermission().requestCode);
        assertNull(shadow.getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The arrays are empty, so the screen goes on from the granted permissions themselves, not
        // from grantResults.
        activity.onRequestPermissionsResult(155, new String[0], new int[0]);

        // Progress matches a row by file name, even before the service has run; note the trailing
        // space in the expected text.
        app.sendBroadcast(new Intent("message_progress").putExtra("item", new Download("furniture_pack.mcaddon", 40)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOADING (40 %) ", action(activity, 0));
        // The started service intent is run by hand; its worker writes the file, and the 100
        // broadcast turns row 0 into DONE!.
        Robolectric.buildService(DownloadService.class, shadow.getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> action(activity, 0).equals("DONE!"));
        // The served file is 35838 bytes; row 1, another file, still offers DOWNLOAD.
        assertEquals(35838, FileUtil.getFile(activity, "furniture_pack.mcaddon").length());
        assertEquals("DOWNLOAD", action(activity, 1));
        // Shown on open, at the start of the download and at 100 % while the screen is in front.
        assertEquals(3, app.getOpenCount());

        // The rate dialog shows once: the next file goes straight on to the service.
        rows(activity).getChildAt(1).performClick();
        // The link dialog is answered again. The latest dialog is still the same rating window,
        // which shows no new one opened, and the service gets position 1, the tapped row.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(rating.getRootView(), ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, shadow.getNextStartedService().getIntExtra("position", -1));
    }

    @Test
    public void rateOfFourOrMoreOpensTheStorePageOrElseItsWebPage() throws Exception {
        app.setShowDialogs(true);
        Activity activity = open(intent(listed(0), false), 1);
        // The store page's web address; a browser entry is registered for it so that a VIEW intent
        // for it resolves.
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities makes a start fail when nothing resolves the intent, so only the web
        // link can open.
        shadowOf(app).checkActivities(true);

        rows(activity).getChildAt(0).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(5);
        // A rating of 5 opens the web link and starts no download.
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void failedDownloadLeavesNoFileAndTheRowSaysDownload() throws Exception {
        // The download url points at a path the backend fails to serve, so the service hits an I/O
        // error.
        Mod gone = new Gson().fromJson("{'title': 'Gone', 'url': 'u', 'images': [], 'downloads': [{'fileName': 'gone.mcaddon', 'url': '"
                + System.getProperty("backend.url") + "/files/gone.mcaddon'}]}", Mod.class);
        Activity activity = open(intent(gone, false), 1);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("mod", gone).putExtra("position", 0)).create().startCommand(0, 1);
        // IntentService stops itself after onHandleIntent returns, so this waits out the failed
        // download.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        File file = FileUtil.getFile(activity, "gone.mcaddon");
        // The failure leaves neither the final file nor its .part file.
        assertFalse(file.exists() || new File(file.getPath() + ".part").exists());
        // With no 100 broadcast, the row still reads DOWNLOAD.
        assertEquals("DOWNLOAD", action(activity, 0));
    }

    /** Opens the finished screen of mod i, with its first file on disk, as a tap on that row does. */
    private Activity openFinished(int i) throws Exception {
        // getPage answers the listed mod in full, with its downloads.
        Mod mod = App.getRetrofitApi().getPage(listed(i)).execute().body();
        File file = FileUtil.getFile(app, mod.getDownloads().get(0).getFileName());
        file.getParentFile().mkdirs();
        // One byte is enough: an existing file is what marks the row as downloaded.
        Files.write(file.toPath(), new byte[1]);

        Activity activity = open(intent(mod, false), mod.getDownloads().size());
        // Ad link off: tapping a downloaded row only finishes the screen, starting nothing.
        app.setShowAdLink(false);
        rows(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = open(intent(mod, false), mod.getDownloads().size());
        // Ad link on: the tap starts ModActivity again with done true, which shows item_complete
        // over one row.
        app.setShowAdLink(true);
        rows(activity).getChildAt(0).performClick();
        Intent done = nextStarted(activity, ModActivity.class);
        assertTrue(done.getBooleanExtra("done", false) && activity.isFinishing());
        Activity finished = open(done, 1);
        assertEquals(View.VISIBLE, finished.findViewById(R.id.item_complete).getVisibility());
        return finished;
    }

    /**
     * Checks that the done dialog was asked for with requestCode and clears the queued intents, so
     * later checks see only what follows. It then runs the dialog's button and hands its result
     * back.
     */
    private static Activity confirmDone(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, dialog.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        Activity done = Robolectric.buildActivity(DialogDoneActivity.class, dialog.intent).setup().get();
        done.findViewById(R.id.item_done).performClick();
        shadowOf(activity).receiveResult(dialog.intent, shadowOf(done).getResultCode(), null);
        return activity;
    }

    @Test
    public void finishedCustomModGoesOnToTopMods() throws Exception {
        Activity finished = openFinished(1);
        // Progress of the file that has no row here leaves the one row as it is.
        app.sendBroadcast(new Intent("message_progress").putExtra("item", new Download("furniture_pack_lite.mcaddon", 30)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DONE!", action(finished, 0));
        rows(finished).getChildAt(0).performClick();
        // For mod 1 the done dialog uses code 300, and its OK opens top mods for this mod and
        // finishes the screen.
        confirmDone(finished, 300);
        assertEquals("Furniture Pack", ((Mod) nextStarted(finished, TopModsActivity.class).getSerializableExtra("mod")).getTitle());
        assertTrue(finished.isFinishing());

        // With Com on, the tap skips the dialog and goes straight to top mods.
        app.setCom(true);
        Activity again = open(finished.getIntent(), 1);
        rows(again).getChildAt(0).performClick();
        nextStarted(again, TopModsActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void finishedOtherModCloses() throws Exception {
        Activity finished = openFinished(0);
        // For mod 0 the tap only opens the code 200 dialog; the screen finishes once the dialog
        // answers OK.
        rows(finished).getChildAt(0).performClick();
        assertFalse(finished.isFinishing());
        assertTrue(confirmDone(finished, 200).isFinishing());

        // With Com on, mod 0's tap finishes at once and starts nothing.
        app.setCom(true);
        Activity again = open(finished.getIntent(), 1);
        rows(again).getChildAt(0).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void topModsListsTheBackendsTopAddonsForTheMod() throws Exception {
        Intent intent = new Intent(app, TopModsActivity.class).putExtra("mod", listed(4));
        Activity top = Robolectric.buildActivity(TopModsActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = top.findViewById(R.id.recycler_view);
        // Mod 4's title gives 5 top add-ons, led by Parkour Tower.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Parkour Tower", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }
}
