/*
 * Inflates the menu layout and opens a FeedbackDialog when its feedback entry is tapped.
 */
package com.bm.dynamic_notch_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.dialogs.FeedbackDialog;

/**
 * The "More" tab: its entry opens the feedback dialog.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired here because the view exists only once onCreateView has returned; every tap builds
        // a new dialog.
        view.findViewById(R.id.feedback).setOnClickListener(v -> new FeedbackDialog(getContext()).show());
    }
}
