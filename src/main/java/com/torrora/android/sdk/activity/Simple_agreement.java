/*
 * Shows a screen whose text view displays the string from the launching Intent's "agree" extra,
 * with a close image that finishes the activity.
 */
package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.res.R;

public class Simple_agreement extends Activity {
    ImageView closeButton;
    TextView agreeText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_simple_agreement);
        closeButton = findViewById(R.id.agreement_close);
        agreeText = findViewById(R.id.agreement_text);
        // If the launching Intent has no "agree" extra, getStringExtra returns null here.
        String agree=getIntent().getStringExtra("agree");
        agreeText.setText(agree);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
