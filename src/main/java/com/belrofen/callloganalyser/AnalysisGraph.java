package com.belrofen.callloganalyser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrofen.callloganalyser.FragmentedView.AnalysisGraph_Fragment;

/**
 * The analysis screen as an activity, for the older screens' Analyser button: it shows AnalysisGraph_Fragment.
 */
public class AnalysisGraph extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AnalysisGraph_Fragment.newInstance()).commit();
        }
    }
}
