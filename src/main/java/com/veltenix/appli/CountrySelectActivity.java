/*
 * Shows the country selection layout and binds its views with ButterKnife; the activity keeps no
 * state or logic of its own.
 */
package com.veltenix.appli;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

public class CountrySelectActivity extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_select_activity);
        ButterKnife.bind(this);
    }
}
