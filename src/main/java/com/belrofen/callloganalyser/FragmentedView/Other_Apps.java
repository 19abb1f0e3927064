/*
 * Opens a Play Store search for the publisher's apps. When no app handles market: links, it opens
 * the web search page instead, then finishes so no screen of its own stays behind.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the maker's other apps: opens the store's search for them and finishes.
 */
public class Other_Apps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Belrofen")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Belrofen")));
        }
        finish();
    }
}
