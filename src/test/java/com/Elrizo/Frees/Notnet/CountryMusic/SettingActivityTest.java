/*
 * Drives SettingActivity under Robolectric by clicking its views, then checks what each click
 * leaves behind: stored switch states, the ad consent status, started intents and shown dialogs.
 * Intents are read back in order from the activity's shadow, so each click is followed by its read
 * before the next click. The rate check needs resolve() to register package-manager entries before
 * the click, because checkActivities makes a start that nothing resolves fail.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

/** The settings screen keeps its switches, asks for ad consent and opens its entries. */
public class SettingActivityTest extends AppTest {

    /**
     * setup() runs the lifecycle up to resumed, and the inherited idle() runs before the activity
     * is handed back, so every test starts from the state that call leaves.
     */
    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void notificationSwitchIsKeptAndConsentFollowsTheFormAndTheSwitch() {
        SettingActivity activity = open();
        SwitchCompat notification = activity.findViewById(R.id.switch_noti);
        assertTrue(notification.isChecked());
        notification.performClick();
        // A second, fresh activity is read here, so this passes only if the unchecked state was
        // stored rather than kept in the first activity's view.
        assertFalse(((SwitchCompat) open().findViewById(R.id.switch_noti)).isChecked());

        SwitchCompat consent = activity.findViewById(R.id.switch_consent);
        // In the consent classes used here, getInstance wraps shared preferences, so this object
        // sees a status that the activity stores through its own instance.
        ConsentInformation consentInfo = ConsentInformation.getInstance(activity);
        consent.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, consentInfo.getConsentStatus());
        activity.findViewById(R.id.ll_consent).performClick();
        idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the form and uncheck the switch, and it must replace the
        // PERSONALIZED status set above with NON_PERSONALIZED.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(form.isShowing());
        assertFalse(consent.isChecked());
        assertEquals(ConsentStatus.NON_PERSONALIZED, consentInfo.getConsentStatus());
    }

    @Test
    public void entriesOpenAboutShareRateAndPrivacy() throws Exception {
        SettingActivity activity = open();
        String pkg = activity.getPackageName();

        activity.findViewById(R.id.tv_about).performClick();
        // Robolectric does not launch the intent, so AboutActivity is built from it by hand to
        // read what it shows.
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Country Music", ((TextView) aboutActivity.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.tv_about_version)).getText().toString());

        activity.findViewById(R.id.tv_shareapp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertEquals("Country Music - http://play.google.com/store/apps/details?id=" + pkg,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Only the web listing resolves at first: rate falls back to it; once a store app resolves, rate opens it.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes the start of an intent that nothing resolves fail, so at
        // first the web address is the only one that can open.
        Uri market = Uri.parse("market://details?id=" + pkg);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + pkg);
        resolve(web);
        activity.findViewById(R.id.tv_rateapp).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        // The web entry stays registered, so from here both addresses resolve and the click must
        // prefer the market one.
        resolve(market);
        activity.findViewById(R.id.tv_rateapp).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + market, rate.getAction() + " " + rate.getData());

        activity.findViewById(R.id.tv_privacy).performClick();
        idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("index.html")) {
            // The \\A delimiter makes Scanner return the whole stream as one token, so the asset's
            // full text is searched.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Privacy Policy"));
        }
    }

    /** Lets an ACTION_VIEW of this address resolve to an activity. */
    private static void resolve(Uri uri) {
        // Any names will do: the shadow package manager only needs some ActivityInfo to report for
        // this exact ACTION_VIEW intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Open";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }
}
