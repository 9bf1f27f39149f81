/*
 * Settings screen that binds two switches and several text rows to stored preferences, ad consent
 * and outside actions. onCreate reads the stored notification flag, sets up the toolbar and a
 * ConsentManager whose callback re-reads the consent status into the switch, then wires each row.
 * The notification and consent switches write their state through as soon as they change, while
 * the rate, share, more-apps, about and privacy rows start other activities or open a dialog. The
 * consent row is hidden unless ConsentManager reports that consent is required, and switch colors
 * are applied last once both switches have been looked up.
 */
package com.Elrizo.Frees.Notnet.CountryMusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.library.listener.ConsentCallback;
import app.library.util.ConsentManager;
import app.library.util.ContentHelper;
import app.library.util.Preferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity {
    SwitchCompat notificationSwitch, consentSwitch;
    TextView aboutText, rateAppText, shareAppText, moreAppsText, privacyText;
    Dialog policyDialog;
    WebView policyWebView;
    Button closeButton;
    ContentHelper activityHelper;
    Toolbar toolbar;
    /**
     * Copied from Preferences in onCreate; later switch changes write to Preferences directly and
     * do not update this field.
     */
    Boolean notificationsEnabled = true;
    ConsentManager consentManager;
    LinearLayout consentLayout, adContainer;
    Preferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        preferences = new Preferences(SettingActivity.this);

        activityHelper = new ContentHelper(this);
        activityHelper.styleWindow(getWindow());
        activityHelper.adjustWindow(getWindow());

        notificationsEnabled = preferences.isNotificationEnabled();
        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The callback fires when consent changes through the consent form, keeping the switch in
        // step with the stored status.
        consentManager = new ConsentManager(SettingActivity.this, new ConsentCallback() {
            @Override
            public void onConsentUpdate() {
                syncConsentSwitch();
            }
        });

        consentLayout = (LinearLayout) findViewById(R.id.ll_consent);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_noti);
        consentSwitch = (SwitchCompat) findViewById(R.id.switch_consent);
        rateAppText = (TextView) findViewById(R.id.tv_rateapp);
        shareAppText = (TextView) findViewById(R.id.tv_shareapp);
        moreAppsText = (TextView) findViewById(R.id.tv_moreapp);
        aboutText = (TextView) findViewById(R.id.tv_about);
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        // The banner ad is placed inside adContainer by the shared helper.
        activityHelper.showBannerAd(adContainer);

        // The consent switch is initialised only when consent is required; otherwise the whole
        // row, switch included, is hidden.
        if (consentManager.isConsentRequired()) {
            syncConsentSwitch();
        } else {
            consentLayout.setVisibility(View.GONE);
        }

        // The initial state is set before the listener is attached below, so this setChecked does
        // not write the value back to Preferences.
        if (notificationsEnabled) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setNotificationEnabled(isChecked);
            }
        });

        // Checking records personalized ad consent and unchecking records non-personalized, both
        // written straight to the consent SDK's ConsentInformation instance.
        consentSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });

        aboutText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        rateAppText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the Play Store app first; if no activity handles that scheme, the
                    // ActivityNotFoundException branch opens the store's web page for the same
                    // package instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        shareAppText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the app name followed by the store page address for this
                // package, sent as plain text to any app that accepts it.
                String shareBody = getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
            }
        });

        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPolicyDialog();
            }
        });

        moreAppsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination address comes from a string resource, so it can change without
                // touching this code.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });

        consentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form's result reaches the switch through the ConsentCallback given to
                // ConsentManager, not through this handler.
                consentManager.showConsentForm();
            }
        });

        // Runs last because it reads thumb and track drawables from both switches found above.
        tintSwitches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returning true marks the up press as handled after going back.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds two-state color lists: index 0 matches the unchecked state, because a minus sign
     * negates a state attribute, and index 1 matches the checked state. The thumb turns the
     * primary color when checked; the track uses black40 in both states. The same two lists are
     * applied to both switches through DrawableCompat wrappers.
     */
    private void tintSwitches() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] thumbColors = new int[]{
                ContextCompat.getColor(this, R.color.switch_thumb_disable),
                ContextCompat.getColor(this, R.color.colorPrimary)
        };
        int[] trackColors = new int[]{
                ContextCompat.getColor(this, R.color.black40),
                ContextCompat.getColor(this, R.color.black40)
        };
        ColorStateList thumb = new ColorStateList(states, thumbColors);
        ColorStateList track = new ColorStateList(states, trackColors);
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getThumbDrawable()), thumb);
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationSwitch.getTrackDrawable()), track);
        DrawableCompat.setTintList(DrawableCompat.wrap(consentSwitch.getThumbDrawable()), thumb);
        DrawableCompat.setTintList(DrawableCompat.wrap(consentSwitch.getTrackDrawable()), track);
    }

    private void syncConsentSwitch() {
        // Any status other than PERSONALIZED, including non-personalized and unknown, leaves the
        // switch off.
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }

    //Dialog Of Our Policy
    public void showPolicyDialog() {
        // A new Dialog is built on each tap, and closeButton and policyWebView are re-pointed at
        // that dialog's views.
        policyDialog = new Dialog(this);
        // The no-title feature is requested before setContentView, which Dialog requires.
        policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        policyDialog.setContentView(R.layout.policy_dialog);
        policyDialog.setCancelable(true);
        closeButton = (Button) policyDialog.findViewById(R.id.bt_close);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                policyDialog.dismiss();
            }
        });

        policyWebView = (WebView) policyDialog.findViewById(R.id.wb_webview);
        policyWebView.setScrollbarFadingEnabled(false);
        policyWebView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled and the cache cleared so the bundled page in the app's assets is
        // loaded fresh each time the dialog opens.
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.getSettings().setUserAgentString("AndroidWebView");
        policyWebView.clearCache(true);
        policyWebView.loadUrl("file:///android_asset/index.html");
        policyDialog.show();
    }
}
