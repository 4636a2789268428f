/*
 * Hosts the portal in a WebView and adds native link routing, downloads, file uploads, location
 * and media permissions, offline notices and pull-to-refresh. onCreate starts MyService, whose
 * broadcasts reach connectivityReceiver once onStart registers it with the filter onCreate built,
 * toggling showOnline and showOffline. myWebViewclient sends share links to other apps, checks
 * location on each page start and shows a bundled offline page on errors. The WebChromeClient
 * drives the progress bar, grants geolocation and media access only to the portal's scheme and
 * host, and parks file-chooser callbacks in uploadMessage until onActivityResult answers them.
 */
package com.talnolin.cuidadores.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.talnolin.cuidadores.Notification.MyService;
import com.talnolin.cuidadores.R;
import com.talnolin.cuidadores.databinding.ActivityLoadersBinding;

import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class Loaders extends AppCompatActivity {


    /**
     * Loading placeholder: it shimmers while the activity is resumed, and onPageFinished stops and
     * hides it for good; after that only the pause and resume calls touch it.
     */
    public ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Root of the content view; showOnline reaches the swipe layout and WebView through it, the
     * same views the findViewById fields point to.
     */
    public ActivityLoadersBinding binding;
    public boolean isActive = false;
    /**
     * Pending file-chooser callback from the page. The shown code answers each one once: with the
     * picked files in onActivityResult, or with null when a newer chooser replaces it. When no
     * picker app exists, the code clears it and returns false instead.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code that onActivityResult matches to route a picker result back to uploadMessage.
     */
    private final static int FILE_CHOOSER_REQUEST = 100;
    public ProgressBar progressBar;
    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public final Activity activity = this;


    /**
     * Back first walks the WebView history; the close dialog only appears when there is no earlier
     * page or no WebView yet.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if(webView.canGoBack()) {
                webView.goBack();
            }else {
                showExitConfirmationDialog();
            }
        }else {
            showExitConfirmationDialog();
        }

    }

    /**
     * Non-cancelable, so back or an outside tap cannot dismiss it; Yes calls finishAffinity, which
     * finishes this activity and those below it in the task, while No only closes the dialog.
     */
    public final void showExitConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Notification")
                .setMessage("Are you sure you want to close App?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        //Action for 'NO' Button
                    }
                })
                .show();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View binding inflates the layout; setContentView has to run before the findViewById
        // calls below, which look up views in this same tree.
        binding = ActivityLoadersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());



        isActive = true;
        // The filter has to exist before onStart registers connectivityReceiver with it; onCreate
        // always runs first.
        intentFilter = new IntentFilter();
        intentFilter.addAction("You are currently offline");
        // Started on every onCreate; MyService clears its loop before reposting, so a second start
        // does not double the broadcasts.
        Intent intent = new Intent(this, MyService.class);
        startService(intent);

        // The receiver is not registered until onStart, so the current state is checked once
        // directly here.
        if(isOnline(getApplicationContext()))
        {
            showOnline();
        }else
        {
            showOffline();}

          // Asks for coarse and fine location through TedPermission when the screen opens;
          // myWebViewclient asks again for fine location on each page start if it is still
          // missing.
          requestLocationPermissions();


        // These fields are read later by the WebView and refresh callbacks, so they must be set
        // before any of those can fire.
        shimmerFrameLayout =  findViewById(R.id.shim_fade);
        webView =  findViewById(R.id.web);
        swipeRefreshLayout =  findViewById(R.id.swipes);
        progressBar =  findViewById(R.id.progress);

        //calling the url
        webView.loadUrl("https://caregivers.example/portal/");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        //custom webviewclient which we have created below
        webView.setWebViewClient(new Loaders.myWebViewclient());
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setBuiltInZoomControls(true);
        // Scripts in file: pages may not read other file URLs or other origins, while file and
        // content URLs themselves may still be loaded.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets page scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached copies are used only while still fresh, so pages and refreshes show current data.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());

        // Load the images into your app
        webView.getSettings().setLoadsImagesAutomatically(true);




        // From this point is to download files - like pdf, img, music and others
        webView.setDownloadListener(new DownloadListener() {
            // Shows a toast for the next download-complete broadcast, then unregisters; the
            // filter does not check the download id.
            private final BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    Toast.makeText(getApplicationContext(), "Downloading Complete", Toast.LENGTH_LONG).show();
                    unregisterReceiver(this);
                }
            };
            // URLUtil.guessFileName prefers the Content-Disposition filename and otherwise uses
            // the last URL segment. For example, a link ending in files/report.pdf with no header
            // is saved as report.pdf in the public Downloads folder.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Create a new DownloadManager.Request object
                DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
                // Get the name of the file from the content disposition header or the URL
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // Set the title and description of the download manager notification
                downloadRequest.setTitle(filename);
                downloadRequest.setDescription("Downloading file...");
                // Set the notification visibility
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Set the destination directory and filename of the downloaded file
                downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                // Get the system's download manager service
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // Enqueue the download request
                downloadManager.enqueue(downloadRequest);
                // will display a Toast
                Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_LONG).show();
                //listener in case the download is complete
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        });
        //Record locations
        webView.setWebChromeClient(new WebChromeClient() {
            // newProgress runs from 0 to 100; the bar is shown on every change and hidden only by
            // onPageFinished in myWebViewclient.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only origins whose scheme and host match the portal get location access, and
                // retain is false, so the question comes back next time; a null origin or any
                // other site is refused.
                callback.invoke(origin, origin != null && isPortalOrigin(Uri.parse(origin)), false);
            }
            // Configures the requesting view with a reduced link router and download listener,
            // hands that same view back through the transport and reloads the portal start page in
            // it; returning true reports the request as handled.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebSettings webSettings = view.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(false);
                view.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // mailto and tel links return true with no other step, so they neither
                        // load in the view nor open another app.
                        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                            return true;
                        } else if (
                                // Share in Pinterest...
                                url.startsWith("https://pinterest.com/share/") ||
                                        // Share in Facebook...
                                        url.startsWith("https://www.facebook.com/share/") ||
                                        // Share in Linkedin...
                                        url.startsWith("https://www.linkedin.com/shareArticle") ||
                                        // Share in Telegram...
                                        url.startsWith("https://telegram.me/share/") ||
                                        // Share in Twitter...
                                        url.startsWith("https://twitter.com/intent/") ||
                                        // Share in Whatsapp...
                                        url.startsWith("https://api.whatsapp.com/send")
                        ) {
                            // start activity here
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Share links go out as ACTION_VIEW intents to whichever app handles
                            // them; the prefixes are the same as in the main client's list.
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        else {
                            // load url
                            webView.loadUrl(url);
                            // Any other URL is loaded in place; returning true after loadUrl keeps
                            // WebView from also running the navigation itself.
                            return true;
                        }
                    }
                });

                //================================DOWNLOAD======================//
                webView.setDownloadListener(new DownloadListener() {
                    // One-shot receiver, as in the main view's listener: it shows a toast for the
                    // next download-complete broadcast and then unregisters itself.
                    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context ctx, Intent intent) {
                            Toast.makeText(getApplicationContext(), "Downloading Complete", Toast.LENGTH_LONG).show();
                            unregisterReceiver(this);
                        }
                    };
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // Create a new DownloadManager.Request object
                        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
                        // Get the name of the file from the content disposition header or the URL
                        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        // Set the title and description of the download manager notification
                        downloadRequest.setTitle(filename);
                        downloadRequest.setDescription("Downloading file...");
                        // Set the notification visibility
                        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // Set the destination directory and filename of the downloaded file
                        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        // Get the system's download manager service
                        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // Enqueue the download request
                        downloadManager.enqueue(downloadRequest);
                        // will display a Toast
                        Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_LONG).show();
                        //listener in case the download is complete
                        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }
                });
                //================================DOWNLOAD======================//
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                view.loadUrl("https://caregivers.example/portal/");
                resultMsg.sendToTarget();
                view.scrollTo(0, 0);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every requested resource, camera or microphone included, to pages from
                // the portal's scheme and host; the inherited method denies all others.
                if (isPortalOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    super.onPermissionRequest(request);
                }
            }
            // For Android 5.0+
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

        });


        // The spinner shows for a fixed 2000 ms, and then the portal start page is loaded rather
        // than the current page, so refreshing on an inner page goes back to the start.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        webView.loadUrl("https://caregivers.example/portal/");

                    }
                }, 2000);
            }
        });
        // The refresh indicator cycles through the three colours.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_orange_dark),
                getResources().getColor(android.R.color.holo_green_dark));

    }







    /**
     * Request code handed to startResolutionForResult when the location-settings dialog is shown.
     */
    public int REQUEST_LOCATION = 88;

    /**
     * Client for the main view; as an inner class it reaches the activity's progress bar, shimmer,
     * refresh layout and snackbar.
     */
    public class myWebViewclient extends WebViewClient {


        /**
         * Runs on every page start. With fine location granted it checks the device location
         * settings; otherwise it requests the permission with request code 23, so navigation can
         * raise these prompts repeatedly.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (ContextCompat.checkSelfPermission(Loaders.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                checkLocationSettings();

            }else {
                ActivityCompat.requestPermissions(Loaders.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 23);

            }
        }

        /**
         * Asks Play services whether the current settings satisfy a high-accuracy request with a
         * 10 s interval and 2 s fastest interval; setAlwaysShow(true) asks for the enable-location
         * dialog to be shown.
         */
        public final void checkLocationSettings() {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            //setting the priority high
            request.setInterval(10000);
            request.setFastestInterval(2000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(request);
            builder.setAlwaysShow(true);
            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getApplicationContext()).checkLocationSettings(builder.build());
            //adding the listener in case of the result is successful
            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // Returns on success and rethrows a failure as ApiException so its status
                        // code can be examined; satisfied settings need no action.
                        task.getResult(ApiException.class);

                    } catch (ApiException ex) {
                        switch (ex.getStatusCode()) {
                            // This status arrives as a ResolvableApiException, so the cast holds;
                            // the resolution opens the system dialog to turn location on.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {

                                    ResolvableApiException rapEx = (ResolvableApiException) ex;
                                    //request output from user turn on the GPS
                                    rapEx.startResolutionForResult(Loaders.this, REQUEST_LOCATION);
                                } catch (IntentSender.SendIntentException e) {

                                    e.printStackTrace();
                                }
                                break;
                            // The settings cannot be changed through a dialog here, so nothing is
                            // done; other status codes are also ignored.
                            case   LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                        }
                    }
                }
            });
        }

        /**
         * String form of the callback, which WebView's newer request-based overload forwards to by
         * default. Checks run in order: mailto and tel are swallowed, each share prefix opens an
         * external app, and anything else loads in place. Example: a URL starting with
         * telegram.me/share/ leaves the app, while another telegram.me page stays in the view.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                return true;
            }else if (
                    // Share in Pinterest...
                    url.startsWith("https://pinterest.com/share/")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }else if (
                    // Share in Facebook...
                    url.startsWith("https://www.facebook.com/share/")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }else if (
                    // Share in Linkedin...
                    url.startsWith("https://www.linkedin.com/shareArticle")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else if (
                    // Share in Telegram...
                    url.startsWith("https://telegram.me/share/")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else if (
                    // Share in Twitter...
                    url.startsWith("https://twitter.com/intent/")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else if (
                    // Share in Whatsapp...
                    url.startsWith("https://api.whatsapp.com/send")) {
                // start activity here
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            else {
                // load url
                webView.loadUrl(url);
                // Returning true after loading the URL manually stops WebView from starting the
                // same navigation a second time.
                return true;
            }
        }

        /**
         * The default request-based error callback forwards only main-frame failures to this form,
         * so a failed subresource does not bring up the offline page.
         */
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {

            // Stored in the shared snackbar field, which showOffline also overwrites, so the field
            // holds whichever was built last.
            snackbar = Snackbar
                    .make(view, "No connection REFRESH", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(com.talnolin.cuidadores.R.drawable.alert_notification, 0, 0, 0);
            // 10000 ms replaces the LENGTH_LONG duration passed to make.
            snackbar.setDuration(10000);

            snackbar.show();

            // Replaces the failed page with the bundled lost.html asset; this is itself a page
            // load, so onPageFinished then hides the loading views.
            webView.loadUrl("file:///android_asset/lost.html");
        }


        /**
         * Runs for every finished page, the offline page included, revealing the refresh layout
         * and ending the placeholder for good; onResume restarts the shimmer later, but the
         * shimmer stays hidden.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            shimmerFrameLayout.stopShimmer();
            shimmerFrameLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

        }
    }







    /**
     * TedPermission runs the request and shows its denial message; the listener only reports the
     * outcome in a toast, and nothing else waits on it.
     */
    public final void requestLocationPermissions() {


        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(Loaders.this, "Permission Granted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(Loaders.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };



        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();

    }



    /**
     * Only FILE_CHOOSER_REQUEST is handled. parseResult turns the picker result into a Uri array
     * or null; RESULT_CANCELED, for example, gives null, so the page's file input stays empty.
     * Clearing uploadMessage afterwards lets the next chooser start fresh.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST:

                // Guards against a result arriving when no callback is pending, for instance after
                // a newer chooser has already answered the old one with null.
                if (null == uploadMessage)
                    return;

                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;

                break;
        }
    }


    /**
     * Receives MyService's broadcasts: the extra "true" calls showOnline and anything else calls
     * showOffline, so while offline a new 10-second snackbar is built about once a second.
     */
    @SuppressWarnings("MissingPermission")



    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("You are currently offline")) {
                String result = intent.getStringExtra("online_status");
                if (result.equals("true")) {
                    showOnline();
                } else {
                    showOffline();
                }
            }

        }
    };


    //checks if there is no internet connectivity

    public IntentFilter intentFilter;
    /**
     * Latest snackbar built by showOffline or onReceivedError.
     */
    public Snackbar snackbar;


    /**
     * Same test as in MyService: no active network gives false, and a network that is still
     * connecting counts as online.
     */
    public boolean isOnline(Context c) {
        ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        } else return true;
    }

    /**
     * Matches scheme and host case-insensitively and ignores port and path. Example: the portal
     * host over https on port 8443 passes, the same host over http fails on scheme, and a
     * subdomain fails because the hosts must be equal.
     */
    private boolean isPortalOrigin(Uri origin) {
        Uri portal = Uri.parse("https://caregivers.example/portal/");
        return origin != null
                && portal.getScheme().equalsIgnoreCase(origin.getScheme())
                && portal.getHost().equalsIgnoreCase(origin.getHost());
    }



    /**
     * Only makes the refresh layout and WebView visible; it neither dismisses an offline snackbar
     * nor reloads the page.
     */
    public void showOnline() {
        binding.swipes.setVisibility(View.VISIBLE);
        binding.web.setVisibility(View.VISIBLE);
    }

    /**
     * Anchors the snackbar on the window's content root and puts the alert icon to the left of the
     * text for 10 seconds.
     */
    public void showOffline() {

        snackbar = Snackbar
                .make(findViewById(Window.ID_ANDROID_CONTENT), "You are currently offline", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(com.talnolin.cuidadores.R.drawable.alert_notification, 0, 0, 0);
        snackbar.setDuration(10000);


        snackbar.show();
    }

    /**
     * Registers connectivityReceiver with intentFilter, which onCreate has already built by the
     * time this first runs.
     */
    public void onStart() {


        super.onStart();
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Restarts the placeholder animation on each resume; onPause stops it while the screen is not
     * in front.
     */
    public void onResume() {

        super.onResume();
        shimmerFrameLayout.startShimmer();
    }

    public void onPause() {

        shimmerFrameLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Unregisters the receiver that onStart registered.
     */
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

    }



}
