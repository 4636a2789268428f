/*
 * Exercises Loaders as the manifest launches it. Each test gets a fresh activity from
 * Start.launch. WebView shadows return the WebViewClient and WebChromeClient that Loaders
 * installed, and the tests call their callbacks directly as a real WebView or the system would,
 * then idle the main looper to run posted work. The shared link-routing and download helpers are
 * run against the main view and again after a popup request, so both paths are held to the same
 * rules.
 */
package com.talnolin.cuidadores.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.talnolin.cuidadores.Notification.MyService;
import com.talnolin.cuidadores.R;
import com.talnolin.cuidadores.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    /**
     * The home URL Loaders loads at start, after a popup request and on pull-to-refresh.
     * Comparisons with it are exact, trailing slash included.
     */
    private static final String PORTAL = "https://caregivers.example/portal/";
    private Application app;
    private ActivityController<? extends Activity> controller;
    private Loaders loaders;
    private WebView web;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Creates the manifest's providers and resumes the launcher activity. The cast below fails
        // if that activity is not Loaders.
        controller = Start.launch();
        loaders = (Loaders) controller.get();
        web = loaders.findViewById(R.id.web);
    }

    private WebViewClient client() {
        // Robolectric's WebView records loads but renders nothing, so page events are produced by
        // calling this client's callbacks directly.
        return shadowOf(web).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private void goOffline() {
        // Clearing the active network makes ConnectivityManager report no connection, both for
        // Loaders' own check at launch and for MyService's next tick.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void idle() {
        // Runs only tasks that are already due. Delayed work, such as the two-second refresh or a
        // service tick, needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensPortalAndShowsItWhenLoaded() {
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(android.webkit.WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        // Loaders starts MyService during launch. getNextStartedService also removes that record
        // from the queue.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The shimmer must be running after a pause and resume cycle while the page is still
        // loading.
        controller.pause().resume();
        assertTrue(loaders.shimmerFrameLayout.isShimmerStarted());

        ProgressBar progress = loaders.findViewById(R.id.progress);
        // Before the page finishes, the bar stays visible and shows the reported percentage, 40
        // here.
        chrome().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        // A finished page swaps the loading state for content: the bar and the shimmer overlay are
        // gone, the shimmer is stopped and the swipe layout is shown.
        client().onPageFinished(web, PORTAL);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, loaders.findViewById(R.id.shim_fade).getVisibility());
        assertFalse(loaders.shimmerFrameLayout.isShimmerStarted());
        assertEquals(View.VISIBLE, loaders.findViewById(R.id.swipes).getVisibility());
    }

    private void assertSnackbar(String text) {
        // The snackbar is shown through posted work, so the looper runs before the checks.
        idle();
        assertTrue(loaders.snackbar.isShownOrQueued());
        // 10000 is an explicit length in milliseconds rather than one of Snackbar's LENGTH
        // constants. The icon is checked as the text's left compound drawable.
        assertEquals(10000, loaders.snackbar.getDuration());
        TextView view = loaders.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(text, view.getText().toString());
        assertNotNull(view.getCompoundDrawables()[0]);
    }

    @Test
    public void myServiceBroadcastsDriveTheOfflineNotice() {
        // Builds the service from the very intent Loaders sent, so the test runs the start the app
        // requested.
        Intent started = shadowOf(app).getNextStartedService();
        // Hiding both views first shows that an online broadcast makes them visible again.
        loaders.findViewById(R.id.swipes).setVisibility(View.GONE);
        web.setVisibility(View.GONE);
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        idle();
        assertEquals(View.VISIBLE, loaders.findViewById(R.id.swipes).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // While online no snackbar is ever created, so the field stays null.
        assertNull(loaders.snackbar);

        goOffline();
        // One second later the next tick broadcasts offline, and Loaders reacts with the offline
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSnackbar("You are currently offline");

        controller.destroy();
        // After destroy, Loaders must no longer have a receiver for the service's action.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("You are currently offline")));
    }

    @Test
    public void startingOfflineShowsTheNotice() throws Exception {
        goOffline();
        // The notice must appear at launch from Loaders' own check. No service tick runs here,
        // because assertSnackbar only idles tasks already due.
        controller = Start.launch();
        loaders = (Loaders) controller.get();
        assertSnackbar("You are currently offline");
    }

    /** What the main client and the popup's client share: mailto:/tel:, share links, the rest. */
    private void assertRoutesLinks(WebViewClient client, WebView view) {
        // mailto: and tel: links are consumed (true), yet no activity starts and the view keeps
        // its current URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:care@caregivers.example"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+34600000000"));
        assertNull(shadowOf(loaders).getNextStartedActivity());
        assertEquals(PORTAL, shadowOf(view).getLastLoadedUrl());
        // Each share link must start ACTION_VIEW for the exact URL, while the view stays on its
        // current page.
        for (String share : new String[] {"https://pinterest.com/share/?u=1", "https://www.facebook.com/share/x",
                "https://www.linkedin.com/shareArticle?u=1", "https://telegram.me/share/url?u=1",
                "https://twitter.com/intent/tweet?u=1", "https://api.whatsapp.com/send?text=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, share));
            Intent intent = shadowOf(loaders).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(share), intent.getData());
        }
        assertEquals(PORTAL, shadowOf(view).getLastLoadedUrl());
        // Any other URL is also consumed, but the client loads it into the same view instead of
        // starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://caregivers.example/portal/jobs"));
        assertEquals("https://caregivers.example/portal/jobs", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(loaders).getNextStartedActivity());
    }

    @Test
    public void routesLinks() {
        // Drops the activities started during launch, such as the permission screen, so the helper
        // sees only link routing.
        shadowOf(app).clearNextStartedActivities();
        assertRoutesLinks(client(), web);
    }

    @Test
    public void loadErrorShowsNoticeAndOfflinePage() throws Exception {
        // A host-lookup failure must show the refresh notice and switch the view to the bundled
        // offline page.
        client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", PORTAL);
        assertSnackbar("No connection REFRESH");
        // The read below checks that this asset exists and that its first byte is non-zero.
        assertEquals("file:///android_asset/lost.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = app.getAssets().open("lost.html")) {
            assertTrue(page.read() > 0);
        }
    }

    @Test
    public void pullToRefreshLoadsHomeAfterTwoSeconds() throws Exception {
        SwipeRefreshLayout swipes = loaders.findViewById(R.id.swipes);
        web.loadUrl("https://caregivers.example/portal/jobs");
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // mListener and fires a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipes)).onRefresh();
        assertTrue(swipes.isRefreshing());
        // Worked timing: at 1999 ms the layout is still refreshing, and at 2000 ms it stops and
        // home is loaded, so the delay is exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(swipes.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(swipes.isRefreshing());
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
    }

    /** Starts a download through the view's listener and checks the request and both toasts. */
    private void assertDownloads(WebView view) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Counting from the existing total keeps the helper independent of requests made earlier
        // in the same test.
        int before = shadowOf(manager).getRequestCount();
        shadowOf(view).getDownloadListener().onDownloadStart("https://caregivers.example/files/plan",
                "agent", "attachment; filename=\"plan.pdf\"", "application/pdf", 1000);
        assertEquals(before + 1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(before);
        assertEquals("plan.pdf", shadowOf(request).getTitle().toString());
        // The request saves to the public Download directory under that same name.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("Download/plan.pdf"));
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // Sending ACTION_DOWNLOAD_COMPLETE reaches the receiver Loaders registered. The completion
        // toast appears only after the looper runs.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("Downloading Complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToDownloadManager() {
        assertDownloads(web);
    }

    @Test
    public void geolocationOnlyForThePortal() {
        final List<Object> answers = new ArrayList<>();
        // Each call adds two entries, allow then retain, so four calls give eight.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            answers.add(allow);
            answers.add(retain);
        };
        chrome().onGeolocationPermissionsShowPrompt("https://caregivers.example/", callback);
        chrome().onGeolocationPermissionsShowPrompt("http://caregivers.example/", callback);
        chrome().onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        chrome().onGeolocationPermissionsShowPrompt(null, callback);
        // Only the https origin of the portal host gets allow true, and retain is false even then.
        // The http origin, another host and a null origin are all refused.
        assertEquals(List.of(true, false, false, false, false, false, false, false), answers);
    }

    /** A permission request from origin for the camera and microphone; records what it was given. */
    private static class Request extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;

        Request(String origin) {
            // A null origin stays null, so the test covers how onPermissionRequest handles a
            // missing origin.
            this.origin = origin == null ? null : Uri.parse(origin);
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() {
            return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void webPermissionsGrantedToThePortalOnly() {
        Request portal = new Request("https://caregivers.example/");
        chrome().onPermissionRequest(portal);
        // The portal must be granted exactly the resources it asked for, in the same order.
        assertEquals(List.of(portal.getResources()), List.of(portal.granted));
        for (String origin : new String[] {"https://other.example/", null}) {
            Request other = new Request(origin);
            chrome().onPermissionRequest(other);
            assertNull(other.granted);
            assertTrue(other.denied);
        }
    }

    @Test
    public void popupWindowReusesTheViewWithRoutingAndDownloads() {
        web.loadUrl("https://caregivers.example/portal/jobs");
        // The transport is how onCreateWindow returns a view: the handler's message carries it
        // back to the caller.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // onCreateWindow must return true and place the existing WebView in the transport, so the
        // popup reuses the main view.
        assertTrue(chrome().onCreateWindow(web, false, true, message));
        assertSame(web, transport.getWebView());
        // The popup request reloads the portal home in that view, replacing the jobs page loaded
        // just before.
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        shadowOf(app).clearNextStartedActivities();
        // The same client rules and download listener still apply to the reused view.
        assertRoutesLinks(client(), web);
        assertDownloads(web);
    }

    /** The page's file input: what the WebView hands to onShowFileChooser. */
    private static class FileInput extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * Loaders launches this intent as the picker, and its action is checked below.
         */
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }

    /** Records every answer a file-chooser callback gets. */
    private static class Answers implements ValueCallback<Uri[]> {
        /**
         * One entry per onReceiveValue call, so a size above one means the callback was answered
         * twice.
         */
        final List<Uri[]> values = new ArrayList<>();

        @Override public void onReceiveValue(Uri[] value) { values.add(value); }
    }

    @Test
    public void fileUploadAnswersEachCallbackOnce() {
        Answers first = new Answers();
        Answers second = new Answers();
        // Opening a second chooser first answers the pending callback with null, exactly once, and
        // then starts a new picker.
        assertTrue(chrome().onShowFileChooser(web, first, new FileInput()));
        assertTrue(chrome().onShowFileChooser(web, second, new FileInput()));
        assertEquals(1, first.values.size());
        assertNull(first.values.get(0));

        ShadowActivity.IntentForResult picker = shadowOf(loaders).getNextStartedActivityForResult();
        // Request code 100 is also the code passed to onActivityResult below to simulate a cancel.
        assertEquals(100, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        // parseResult turns the result's data URI into a one-element array for the waiting
        // callback.
        shadowOf(loaders).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, second.values.size());
        assertEquals(List.of(picked), List.of(second.values.get(0)));

        Answers cancelled = new Answers();
        chrome().onShowFileChooser(web, cancelled, new FileInput());
        // A cancelled result answers the pending callback with null, and callbacks answered
        // earlier receive nothing more.
        loaders.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.values.size());
        assertNull(cancelled.values.get(0));
        assertEquals(1, first.values.size());
        assertEquals(1, second.values.size());
    }

    @Test
    public void fileUploadWithoutPickerAppIsNotHandled() {
        // checkActivities(true) makes starting an activity that nothing resolves throw.
        // onShowFileChooser must then return false and drop the callback, so a later result
        // answers nothing.
        shadowOf(app).checkActivities(true);
        Answers answers = new Answers();
        assertFalse(chrome().onShowFileChooser(web, answers, new FileInput()));
        loaders.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertTrue(answers.values.isEmpty());
    }

    @Test
    public void backWalksHistoryThenAsksToClose() {
        shadowOf(web).pushEntryToHistory(PORTAL);
        shadowOf(web).pushEntryToHistory("https://caregivers.example/portal/jobs");
        // With two history entries, back goes back once and shows no dialog.
        loaders.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // After that goBack only one entry remains, so back now asks before closing.
        loaders.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Are you sure you want to close App?", message.getText().toString());
        // The negative button only dismisses the dialog, and the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(loaders.isFinishing());

        loaders.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(loaders.isFinishing());
    }

    /**
     * Drives TedPermission's own activity, started by requestLocationPermissions, to the user's
     * answer.
     */
    private void answerLocationRequest(int result) {
        Intent request = null;
        // Drains every started activity and keeps the last one that targets TedPermissionActivity.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
                request = next;
            }
        }
        TedPermissionActivity activity = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Coarse and fine location are requested together, coarse first.
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow app as well keeps later permission checks consistent with the
            // result passed in.
            shadowOf(app).grantPermissions(asked);
        }
        // Both entries carry the same result, so the whole request is granted or denied together.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[] {result, result});
        idle();
    }

    @Test
    public void locationPermissionGrantedToasts() {
        answerLocationRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPermissionDeniedToastsTheList() {
        answerLocationRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // TedPermission shows its own denial dialog first. The denial toast appears only after its
        // negative button closes that dialog.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The toast ends with the list's toString, in brackets with comma-and-space separators.
        assertEquals("Permission Denied\n[" + Manifest.permission.ACCESS_COARSE_LOCATION + ", "
                + Manifest.permission.ACCESS_FINE_LOCATION + "]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageStartChecksLocation() {
        client().onPageStarted(web, PORTAL, null);
        // Without fine location, page start requests it directly with request code 23, alongside
        // the TedPermission flow.
        assertEquals(23, shadowOf(loaders).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(shadowOf(loaders).getLastRequestedPermission().requestedPermissions));

        while (shadowOf(loaders).getNextStartedActivityForResult() != null) {
            // drops TedPermission's start and the request for 23
        }

        // Play services is not on this device: the settings check fails with API_UNAVAILABLE,
        // which the listener leaves alone, so no dialog (88) is shown and nothing is asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        client().onPageStarted(web, PORTAL, null);
        // Play services work runs on its own GoogleApiHandler looper, which must be idled before
        // the settings check can complete.
        Looper playServices = ShadowLooper.getAllLoopers().stream()
                .filter(looper -> looper.getThread().getName().equals("GoogleApiHandler")).findFirst().get();
        shadowOf(playServices).idle();
        idle();
        assertNull(shadowOf(loaders).getNextStartedActivityForResult());
    }
}
