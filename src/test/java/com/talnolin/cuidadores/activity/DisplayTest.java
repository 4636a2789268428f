/*
 * Checks that each of the two display activities, once driven to resumed, holds its expected
 * fragment in the R.id.wrapper container.
 */
package com.talnolin.cuidadores.activity;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.talnolin.cuidadores.Fragment.FindMatches;
import com.talnolin.cuidadores.Fragment.Matches;
import com.talnolin.cuidadores.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    private static androidx.fragment.app.Fragment inWrapper(Class<? extends AppCompatActivity> screen) {
        // setup() runs create, start and resume, so the fragment is in place before
        // findFragmentById. A null result, meaning nothing is in wrapper, fails the instanceof
        // check.
        return Robolectric.buildActivity(screen).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.wrapper);
    }

    @Test
    public void displayMatchesShowsMatches() {
        assertTrue(inWrapper(DisplayMatches.class) instanceof Matches);
    }

    @Test
    public void displayFindMatchesShowsFindMatches() {
        assertTrue(inWrapper(DisplayFindMatches.class) instanceof FindMatches);
    }
}
