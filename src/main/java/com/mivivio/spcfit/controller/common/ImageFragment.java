/*
 * Shows a page inflated from a layout id given at creation, and when that layout has a linkTV
 * view, fills it with a clickable support link.
 */
package com.mivivio.spcfit.controller.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivio.spcfit.R;

public class ImageFragment extends Fragment {
    ViewGroup rootView;
    /**
     * Set through newInstance and kept in the arguments, so a fragment re-created through the
     * no-argument constructor inflates the same layout.
     */
    int layoutId;

    /**
     * Fragments must come through here; onCreateView reads the id from the arguments, and
     * getArguments would otherwise return null.
     */
    public static ImageFragment newInstance(int layoutID) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        layoutId = getArguments().getInt("layoutId");
        // Passing false leaves attaching the view to the fragment system; the container only
        // supplies layout params.
        rootView = (ViewGroup) inflater.inflate(layoutId, container, false);

        TextView linkTV = (TextView) rootView.findViewById(R.id.linkTV);
        if (linkTV != null) {
            // Builds text_visit followed by an anchor whose href is support_web_address and whose
            // label is support_web_name.
            String text = getResources().getString(R.string.text_visit) + " <a href='" +
                    getResources().getString(R.string.support_web_address) + "'>" +
                    getResources().getString(R.string.support_web_name) + "</a>";
            linkTV.setText(Html.fromHtml(text));
            // Without LinkMovementMethod the anchor would render but not respond to taps.
            linkTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return rootView;
    }
}
