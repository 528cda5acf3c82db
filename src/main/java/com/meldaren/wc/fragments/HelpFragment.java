/*
 * Shows the help layout and nothing else; it keeps no state and adds no behaviour beyond inflating
 * the layout.
 */
package com.meldaren.wc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaren.wc.R;

public class HelpFragment extends Fragment {

    public HelpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_help, container, false);
    }

}
