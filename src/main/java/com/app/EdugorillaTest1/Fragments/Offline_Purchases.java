package com.app.EdugorillaTest1.Fragments;

import androidx.fragment.app.Fragment;

/** The offline purchases page; MyPackages makes it but shows only the bought page. */
public class Offline_Purchases extends Fragment {
}
