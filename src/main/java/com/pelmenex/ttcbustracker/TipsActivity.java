/*
 * Builds its content in code: a single TextView holding the tips string becomes the content view,
 * and when an action bar exists it gets an up arrow and the Tips title.
 */
package com.pelmenex.ttcbustracker;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a short text on how to use the app.
 */
public class TipsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.tips_text);
        setContentView(text);
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(R.string.Tips));
        }
    }
}
