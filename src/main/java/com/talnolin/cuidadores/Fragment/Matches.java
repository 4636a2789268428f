package com.talnolin.cuidadores.Fragment;

import androidx.fragment.app.Fragment;

/**
 * The screen that DisplayMatches hosts.
 */
public class Matches extends Fragment {
}
