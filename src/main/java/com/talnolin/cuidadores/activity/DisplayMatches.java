/*
 * Shows the Matches fragment in the wrapper container of the activity_display_product layout;
 * every onCreate, recreation included, replaces the container content with a new instance.
 */
package com.talnolin.cuidadores.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talnolin.cuidadores.Fragment.Matches;
import com.talnolin.cuidadores.R;

public class DisplayMatches extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_product);

        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper,new Matches())
                .commit();

    }
}
