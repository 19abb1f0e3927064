/*
 * Shows a logo layout, then after 800 ms either skips ahead or shows a terms screen, based on the
 * integer "firstLogin" in the default shared preferences. A non-zero value starts LandingScreen
 * and finishes this activity. Zero swaps the logo for the disclaimer layout, whose checkbox shows
 * or hides a proceed button. Pressing proceed stores 1 under "firstLogin" and starts
 * LandingScreen, so later launches take the skip path. The preferences and their editor are set up
 * in onCreate before the delayed callback is posted, which is what lets processEverything and the
 * click handler use them.
 */
package com.belrofen.callloganalyser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrofen.callloganalyser.FragmentedView.LandingScreen;

public class Data_disclosure_agreement extends AppCompatActivity {

    private CheckBox agreeCheckBox;
    private Button proceedButton;
    private SharedPreferences sharedPreference;

    private SharedPreferences.Editor prefsEditr;

    private ImageView companyLogoImageView;
    private RelativeLayout disclaimerRelativeLayout;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.disclosure_data);

        disclaimerRelativeLayout = (RelativeLayout) findViewById(R.id.disclaimerRelativeLayout);
        companyLogoImageView = (ImageView) findViewById(R.id.companyLogoImageView);

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // One editor is kept for the life of the activity and used by the proceed click handler.
        prefsEditr = sharedPreference.edit();

        handler = new Handler();
        // The callback runs on the main thread, so processEverything may touch views directly;
        // onDestroy removes it if the activity goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processEverything();
            }
        }, 800);

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // A rotation or back press within the 800 ms drops the pending callback; a recreated
        // activity posts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void processEverything() {
        // processing everything after 800
        int firstLogin = sharedPreference.getInt("firstLogin",0);
        // if already accepted the terms and conditions proceed
        if (firstLogin != 0) {
            Intent intent = new Intent(getApplicationContext(),LandingScreen.class);
            // Finished, so back from LandingScreen does not return to this logo screen.
            startActivity(intent);
            finish();
        } else {
            // The logo is hidden and the disclaimer container shown together, so only one of the
            // two layouts is visible at a time.
            companyLogoImageView.setVisibility(View.GONE);
            disclaimerRelativeLayout.setVisibility(View.VISIBLE);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
                setSupportActionBar(toolbar);
                toolbar.setTitle(getString(R.string.app_name));
                try {
                    // If the colour lookup throws, the title keeps its default colour and the rest
                    // of the screen still builds.
                    toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                } catch (Exception e) {
                    // well pass if not found
                }

                agreeCheckBox = (CheckBox) findViewById(R.id.checkboxAgreeWithTerms);

                proceedButton = (Button) findViewById(R.id.proceedAfterAgreement);

                // Proceed visibility mirrors the checkbox; GONE on uncheck also removes the
                // button's space from the layout.
                agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b == true) {
                            //checked
                            proceedButton.setVisibility(View.VISIBLE);
                        } else {

                            proceedButton.setVisibility(View.GONE);
                        }
                    }
                });

                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // first set firstLogin to 1 and then proceed
                        prefsEditr.putInt("firstLogin", 1).commit();
                        // commit writes synchronously before LandingScreen is started, so the flag
                        // is stored even if the app stops right after.
                        Intent intent = new Intent(getApplicationContext(), LandingScreen.class);
                        startActivity(intent);

                    }
                });


        }
    }

}
