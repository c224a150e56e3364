/*
 * Builds history pages that each carry a title. newInstance stores the title in the arguments
 * Bundle through withTitle, and onCreateView reads it back into the page heading. The subclasses
 * reuse withTitle and the same layout, so the three pages differ only in their class and title.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldavel.quickbatterycharge2021.R;

/**
 * A charge history page that shows the label it was created with. The second and third pages
 * are the same page under their own names.
 */
public class FirstPageFragment extends Fragment {

    public static FirstPageFragment newInstance(String title) {
        return withTitle(new FirstPageFragment(), title);
    }

    /**
     * The method is generic so each subclass gets its own type back. The title lives in the
     * arguments rather than a field, so it survives when the system recreates the fragment.
     */
    static <T extends Fragment> T withTitle(T fragment, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) view.findViewById(R.id.tvPageTitle)).setText(getArguments().getString("title"));
        return view;
    }
}
