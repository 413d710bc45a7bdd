/*
 * Screen that shows the user's history in three tabs (day activity, sleep and heart), each hosted
 * as a child fragment in a FragmentTabHost, with a share action in the options menu. onCreate has
 * the App inject dataManager, and onCreateView builds the tabs and turns on the menu. When share
 * is chosen, the fragment's whole view is captured as a JPEG and written to the external cache. It
 * is then sent with a text picked by the current tab index and hashtags that depend on the
 * connected tracker's model. The share text lookup depends on the tab order set in onCreateView.
 */
package com.mivivio.spcfit.controller.main.historic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

public class HistoricFragment extends Fragment implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;
    /**
     * Filled by App.inject in onCreate and read only when sharing, to pick the tracker-specific
     * hashtag.
     */
    @Inject DataManager dataManager;

    public static HistoricFragment newInstance() {
        return new HistoricFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection right after this call runs before any view exists, so dataManager is set by
        // the time the share item can be selected.
        super.onCreate(savedInstanceState);

        ((App) getActivity().getApplication()).inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is never called for the fragment and the share item
        // does not appear.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).setPagination(getResources().getString(R.string.title_historic_fragment));

        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);
        Bundle args = null;
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        // setup has to come before any addTab call; the tab fragments are managed by the child
        // fragment manager and shown in the android.R.id.tabcontent container.
        tabHost.setup(view.getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        // Tabs are added in order, so indices 0, 1 and 2 map to activity, sleep and heart, and
        // compartirView uses those indices to choose the share text. The tab fragments receive no
        // arguments.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getTabIndicator(tabHost.getContext(), getResources().getString(R.string.tab_activity), R.drawable.tab_selector_activity)), HistoricDayActivityFragment.class, args);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getTabIndicator(tabHost.getContext(), getResources().getString(R.string.tab_sleep), R.drawable.tab_selector_dream)), HistoricNightActivityFragment.class, args);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getTabIndicator(tabHost.getContext(), getResources().getString(R.string.tab_heart), R.drawable.tab_selector_cardio)), HistoricCardioFragment.class, args);


        // Hides the strip under the tabs and the dividers between them, so only the custom
        // indicator views show.
        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.getTabWidget().setDividerDrawable(null);

        return view;

    }

    private View getTabIndicator(Context context, String title, int drawableId) {
        // Inflated with no parent, so the tab widget supplies the layout params when it adds the
        // indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);

        ImageView image = (ImageView) view.findViewById(R.id.imageView);
        image.setImageDrawable(getResources().getDrawable(drawableId));

        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across activity recreation, such as rotation, so the
        // instance and its injected dataManager are reused and not rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isProcessed = false;

        switch (item.getItemId()) {
            // Share is handled here and returns true; every other item goes to the superclass, and
            // its result is returned.
            case R.id.share:
                compartirView(getView());
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    private void compartirView(View viewShare) {
        // Renders the view at its current on-screen size into an ARGB_8888 bitmap, so it needs a
        // laid-out view with non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(viewShare.getWidth(),
                viewShare.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        viewShare.draw(c);

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // Compressed at quality 100 into memory first, then the bytes are written to the file in a
        // single call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);

        Uri uriF = null;

        File f;
        try {
            // Creates a new, uniquely named temp file in the app's external cache directory. An
            // IOException while creating or writing it shows a toast and ends the share before the
            // chooser starts.
            f = File.createTempFile("sharedImage", ".jpg", getActivity().getExternalCacheDir());
            f.deleteOnExit();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bs.toByteArray());
            } finally {
                // Closes the stream even if the write fails, before the exception reaches the
                // catch below.
                fo.close();
            }
            uriF = Uri.fromFile(f);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.text_share_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Extra hashtag depending on the tracker model
        String hashtags = " " + getResources().getString(R.string.app_hashtag);
        // Every share carries the app hashtag, and each of the three listed model codes adds one
        // more. No tracker, or any other code, adds nothing. Example: model 9602 yields a space,
        // the app hashtag, a space, then the pro hashtag.
        if(dataManager.getActivityTracker() != null){
            switch (dataManager.getActivityTracker().getModel()){
                case 9603:
                    hashtags += " " + getResources().getString(R.string.spc_fit_hashtag);
                    break;
                case 9604:
                    hashtags += " " + getResources().getString(R.string.spc_fit_pulse_hashtag);
                    break;
                case 9602:
                    hashtags += " " + getResources().getString(R.string.spc_fit_pro_hashtag);
                    break;
            }

        }

        // Compartir
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");

        // The text follows the tab index order set in onCreateView; for any other index no
        // EXTRA_TEXT is set and only the image is sent.
        if(tabHost.getCurrentTab() == 0)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_historic_activity_share) + hashtags);
        else if(tabHost.getCurrentTab() == 1)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_historic_sleep_share) + hashtags);
        else if(tabHost.getCurrentTab() == 2)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_historic_heart_share) + hashtags);

        // Attaches a file URI to the temp JPEG as the stream; the chooser lets the user pick the
        // receiving app.
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriF);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.text_send_to)));

    }
}
