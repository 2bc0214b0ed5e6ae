package com.dalralix.zombiesrun2.ui;

import android.app.Fragment;

/**
 * Placeholder content shown from the moment the activity is created until the startup screen
 * replaces it. It has no view of its own.
 */
public class InitialFragment extends Fragment {
}
