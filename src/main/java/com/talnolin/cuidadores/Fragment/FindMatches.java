package com.talnolin.cuidadores.Fragment;

import androidx.fragment.app.Fragment;

/**
 * The screen that DisplayFindMatches hosts.
 */
public class FindMatches extends Fragment {
}
