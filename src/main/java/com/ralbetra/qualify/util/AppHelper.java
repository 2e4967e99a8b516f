/*
 * Static helpers shared by the app's screens: image loading, date conversion, dialogs, toasts, a
 * network check, analytics events and survey URL filling. The main chain starts at
 * uploadStatistics, which posts a JSON body asynchronously and, whatever the outcome, calls
 * openSurvey. openSurvey stores the survey target, launches it as a web page, an explicit
 * component or an installed package, falls back to the Play Store, then calls
 * scheduleUninstallJob. That schedules UninstallNotificationService after a number of days read
 * from PreferenceStore, which supplies every stored value used here.
 */
package com.ralbetra.qualify.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.ralbetra.qualify.R;
import com.ralbetra.qualify.model.SignQualify;
import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.service.UninstallNotificationService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppHelper {
    public static void loadImage(String uri, ImageView imageView) {
        // Picasso rejects an empty path but accepts null, so a blank uri shows the placeholder
        // without throwing.
        uri = TextUtils.isEmpty(uri) ? null : uri;
        RequestCreator requestCreator = Picasso.get().load(uri);
        requestCreator.placeholder(R.mipmap.ic_launcher);
        requestCreator.into(imageView);
    }

    /**
     * Closes the given screen once its result has been posted.
     */
    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static long parseDateToMillis(String date) {
        // Expects a bare "yyyy-MM-dd" date. The suffix pins it to midnight UTC, so "yyyy-MM-dd"
        // becomes "yyyy-MM-ddT00:00:00+0000" before parsing. A date that does not parse gives 0.
        date = date + "T00:00:00+0000";

        // The Z pattern letter consumes the "+0000" offset added above, so the result is
        // independent of the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date parsedDate;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Falls back to the epoch, so callers get 0 rather than an exception.
            parsedDate = new Date(0L);
        }

        return parsedDate.getTime();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void showTermsDialog(final String url, Activity activity) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_show_terms, null);
        final WebView webView = dialogView.findViewById(R.id.terms_pdf_webview);

        // Reload if the page finished without ever starting; show the dialog once the terms page starts loading.
        webView.setWebViewClient(new WebViewClient() {
            // Each call creates a new client, so this flag tracks only the WebView set up by that
            // call.
            private boolean loaded = false;

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                if (!loaded) {
                    // Reloading the same address gives the page another chance to fire
                    // onPageStarted, which is the only place the dialog is shown.
                    view.loadUrl(finishedUrl);
                }
            }

            @Override
            public void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
                super.onPageStarted(view, startedUrl, favicon);
                loaded = true;
                // Only pages whose address begins with the terms url open the dialog, once. Other
                // pages load without showing it.
                if (startedUrl.startsWith(url) && dialogView.getParent() == null) {
                    builder.setView(dialogView);
                    builder.create().show();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Nothing is shown yet; the dialog appears from onPageStarted once loading begins.
        webView.loadUrl(url);
    }

    public static String formatDate(long millis) {
        // Calendar uses the default time zone, so midnight UTC from parseDateToMillis prints as
        // the previous day in zones behind UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    public static String formatDateTime(long millis) {
        // The offset printed is the device's own, so the same instant gives different strings in
        // different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    public static long getInstallTime(Context context, String packageName) {
        // Stays 0 when the package is not installed.
        long timeInstalled = 0L;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            timeInstalled = packageInfo.firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return timeInstalled;
    }

    public static void logEvent(PreferenceStore prefs, AnalyticsTracker tracker, String event) {
        Bundle params = new Bundle();
        // Every event carries the stored org id, so events can be grouped by organisation.
        params.putString("org_id", prefs.getString("orgId"));
        tracker.logEvent(event, params);
    }

    public static void showMessageToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        try {
            // If tinting fails for any reason, the exception is swallowed and the toast keeps its
            // default background.
            Drawable tintDrawable = tintDrawable(view.getBackground(),
                    ColorStateList.valueOf(Color.parseColor("#0091EA")));
            // 0xff makes the tinted background fully opaque.
            tintDrawable.setAlpha(0xff);
            view.setBackground(tintDrawable);
        } catch (Exception e) {

        }
        toast.setView(view);
        toast.show();
    }

    public static void showTermsAcceptedToast(Context context) {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.accept_terms), Toast.LENGTH_LONG);
        View view = toast.getView();
        try {
            TextView text = toast.getView().findViewById(android.R.id.message);
            // White text keeps the message readable on the green tint applied below.
            text.setTextColor(Color.WHITE);

            Drawable tintDrawable = tintDrawable(view.getBackground(),
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));
            tintDrawable.setAlpha(0xff);
            view.setBackground(tintDrawable);
        } catch (Exception e) {

        }
        toast.setView(view);
        toast.show();
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static void openMarketApp(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName.split(",")[0]));
        context.startActivity(marketIntent);
    }

    private static void openSurvey(PreferenceStore prefs, Context context, String url) {
        // An empty url launches nothing and schedules no reminder.
        if (TextUtils.isEmpty(url)) return;
        prefs.putString("surveyUrl", url);

        Intent intent = null;

        // Any url containing "http" opens in the browser, even if it also contains a comma.
        if (url.contains("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.split(",").length > 1) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(url.split(",")[0], url.split(",")[1]));
        } else {

            // A bare package name uses its launcher intent, which is null when the app is not
            // installed, leading to the store fallback below.
            intent = context.getPackageManager().getLaunchIntentForPackage(url);
        }

        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // An activity that cannot be started falls back to the package's store page.
                openMarketApp(context, url);
            }
        } else {
            openMarketApp(context, url);
        }

        // Runs after every launch attempt, whether the survey opened directly or the store page
        // was shown instead.
        scheduleUninstallJob(prefs, context);
    }

    public static String fillPlaceholders(String questionUrl, PreferenceStore prefs, boolean isReta, boolean isRew, boolean isState, boolean isRetb) {
        // "xxxxxx" is always replaced by the stored partId; each other token changes only when its
        // flag is set. For "p=xxxxxx&r=yyyyyy" with isReta false, the result is
        // "p=<partId>&r=yyyyyy".
        String parameterizedQuestionUrl = questionUrl.replace("xxxxxx", prefs.getString("partId"));

        if (isReta) {
            parameterizedQuestionUrl = parameterizedQuestionUrl.replace("yyyyyy", prefs.getString("reta"));
        }

        if (isRetb) {
            parameterizedQuestionUrl = parameterizedQuestionUrl.replace("bbbbbb", prefs.getString("retb"));
        }

        if (isRew) {
            parameterizedQuestionUrl = parameterizedQuestionUrl.replace("zzzzzz", prefs.getString("rew"));
        }

        if (isState) {
            parameterizedQuestionUrl = parameterizedQuestionUrl.replace("ssssss", prefs.getString("state"));
        }

        return parameterizedQuestionUrl;
    }

    public static String toJsonPayload(PreferenceStore prefs) {
        // SignQualify reads its values from prefs; Gson names the JSON keys after its fields.
        SignQualify signQualify = new SignQualify(prefs);
        Gson gson = new Gson();
        return gson.toJson(signQualify);
    }

    public static void showNetworkDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.default_dialogue_layout, null);
        final TextView title = dialogView.findViewById(R.id.defaultTitleTextView);
        title.setText(activity.getString(R.string.network_title));
        final TextView content = dialogView.findViewById(R.id.defaultMessageTextView);
        content.setText(activity.getString(R.string.network_content));
        builder.setView(dialogView);
        builder.setCancelable(true)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent("android.settings.SETTINGS");
                        // Opens the system Settings screen; the result goes to the activity under
                        // request code 0.
                        activity.startActivityForResult(settingsIntent, 0);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the buttons only after show(); the null checks cover a dialog without
        // them.
        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (posButton != null) {
            posButton.setTextColor(activity.getResources().getColor(R.color.dark_green));
            posButton.setTypeface(null, Typeface.BOLD);
        }
        if (negButton != null) {
            negButton.setTextColor(activity.getResources().getColor(R.color.dark_gray));
        }
    }

    public static void uploadStatistics(HttpClient client, final PreferenceStore prefs, AnalyticsTracker tracker, final Context context, String surveyUrl, String jsonBody, String uploadUrl) {
        // An empty body skips the upload, so the survey opens at once.
        if (TextUtils.isEmpty(jsonBody)) {
            openSurvey(prefs, context, surveyUrl);
            return;
        }

        // uploadUrl is the address the body is posted to.
        final RequestBody body = RequestBody.create(jsonBody, MediaType.parse("application/json; charset=utf-8"));

        Request.Builder builder = new Request.Builder();
        builder.url(uploadUrl);
        builder.post(body);
        // OkHttp runs these callbacks on its own background thread, not the main thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Only a 2xx response is logged; other statuses still lead to the survey.
                    logEvent(prefs, tracker, "statistics_uploaded");
                }
                // Closing the response releases its connection back to the client's pool.
                response.close();
                openSurvey(prefs, context, surveyUrl);
            }

            // The survey opens whether or not the upload got through.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                openSurvey(prefs, context, surveyUrl);
            }
        });
    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping lets the tint apply on API levels that lack native drawable tinting.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void scheduleUninstallJob(PreferenceStore prefs, Context context) {
        // A stored value of 0 gives zero latency, so the job may run as soon as the system allows.
        int uninstallNotificationDays = prefs.getInt("UninstallNotificationDays");
        // For example, 3 days becomes 3 × 86,400,000 = 259,200,000 ms.
        long timeInMillis = TimeUnit.DAYS.toMillis(uninstallNotificationDays);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, UninstallNotificationService.class);
        // Id 4 is fixed, so scheduling again replaces any pending job with that id, and only one
        // reminder is queued at a time.
        JobInfo jobInfo = new JobInfo.Builder(4, componentName)
                .setMinimumLatency(timeInMillis)
                .setPersisted(true)
                .build();

        scheduler.schedule(jobInfo);
    }
}
