/*
 * Shows a horizontal strip of L4 test cards built from the list handed to the constructor, and
 * passes the L3 id read from the arguments on to the adapter.
 */
package com.app.EdugorillaTest1.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.L4Adapterforfree;
import com.app.EdugorillaTest1.Modals.L4;

import java.util.ArrayList;

/** One My Tests tab: the paid tests of the L3 group in argument "id". */
public class MyTest_frag1 extends Fragment {
    private ArrayList<L4> list = new ArrayList<>();

    /**
     * The framework recreates fragments through this empty constructor, and the list then starts
     * empty, so a restored instance shows no cards.
     */
    public MyTest_frag1() {
    }

    public MyTest_frag1(ArrayList<L4> list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Stays 0 when no arguments were set.
        int l3_id = 0;
        if (getArguments() != null) {
            l3_id = getArguments().getInt("id");
        }
        recyclerView.setAdapter(new L4Adapterforfree(list, getContext(), l3_id));
        return recyclerView;
    }
}
