package com.app.EdugorillaTest1.Fragments;

import androidx.fragment.app.Fragment;

/** One offer as a page; the home screen makes these but shows its carousel instead. */
public class PagerOfferAdapter extends Fragment {
}
