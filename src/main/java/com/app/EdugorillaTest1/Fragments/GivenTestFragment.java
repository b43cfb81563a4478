package com.app.EdugorillaTest1.Fragments;

import androidx.fragment.app.Fragment;

/** The given tests page; no screen of this app shows it. */
public class GivenTestFragment extends Fragment {
}
