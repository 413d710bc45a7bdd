/*
 * Shows a tabbed "today" screen whose three tabs (activity, sleep, heart) are child fragments held
 * in a FragmentTabHost, and offers a share action from the options menu. onCreate has the
 * application inject the DataManager, then onCreateView sets MainActivity's title, builds the tabs
 * with custom indicator views and keeps the host in tabHost. When the share item is chosen,
 * shareView draws the whole fragment view into a JPEG in the cache directory and sends it with
 * ACTION_SEND. The share text depends on the current tab, and the hashtags appended to it depend
 * on the tracker model reported by DataManager.
 */
package com.mivivio.spcfit.controller.main.today;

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

/**
 * Use the {@link TodayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TodayFragment extends Fragment implements TabHost.OnTabChangeListener {

    /**
     * Set by the App.inject call in onCreate, through the generated adapter's injectMembers; it is
     * null until then.
     */
    @Inject DataManager dataManager;

    private FragmentTabHost tabHost;

    /**
     * Passes no arguments bundle; the fragment needs no arguments.
     */
    public static TodayFragment newInstance() {
        return new TodayFragment();
    }

    public TodayFragment() {
        // Required empty public constructor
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
        // Injection runs before onCreateView, so dataManager is set by the time the share item can
        // be chosen.
        super.onCreate(savedInstanceState);

        ((App)getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the share item never appears.
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setPagination(getResources().getString(R.string.title_today_fragment));

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_tab_host, container, false);

        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must run before any addTab. The child fragment manager keeps the tab fragments
        // nested under this one, inside the android.R.id.tabcontent container.
        tabHost.setup(rootView.getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        // The order of the addTab calls fixes the tab indices 0, 1 and 2 that shareView's switch
        // uses. Reordering the tabs would pair the wrong share text with the shown tab.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getTabIndicator(tabHost.getContext()
                , getResources().getString(R.string.tab_activity)
                , R.drawable.tab_selector_activity)), TodayDayActivityFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getTabIndicator(tabHost.getContext()
                , getResources().getString(R.string.tab_sleep)
                , R.drawable.tab_selector_dream)), TodayNightActivityFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getTabIndicator(tabHost.getContext()
                , getResources().getString(R.string.tab_heart)
                , R.drawable.tab_selector_cardio)), TodayCardioFragment.class, null);

        // This removes the strip under the tab widget and the dividers between indicators, leaving
        // only the custom indicator views.
        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.getTabWidget().setDividerDrawable(null);

        return rootView;
    }

    //Obtener el Indicador
    private View getTabIndicator(Context context, String title, int icon) {
        // Inflates a new R.layout.tab view for each call, sets its R.id.imageView to the given
        // drawable and its R.id.textView to the title.
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        iv.setImageDrawable(getResources().getDrawable(icon));
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance survives activity recreation, so onCreate and the injection are not
        // repeated, although onCreateView still rebuilds the tabs.
        this.setRetainInstance(true);
    }

    /**
     * Nothing happens on a tab change; the current tab is only read when sharing.
     */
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
        int id = item.getItemId();

        // Sharing captures this fragment's root view, so the tab widget and the current tab's
        // content both appear in the image.
        if (id == R.id.share) {
            shareView(this.getView());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareView(View viewShare) {
        // The bitmap matches the view's current size at 4 bytes per pixel; for example, a
        // 1080×1500 view takes about 6.5 MB. A view of width or height 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(viewShare.getWidth(), viewShare.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewShare.draw(canvas);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole JPEG, at quality 100, is held in memory and then written to the file in one
        // call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        Uri uriF = null;

        try {
            // If getExternalCacheDir returns null, createTempFile uses the default temporary
            // directory. On IOException the user is told and nothing is shared.
            File f = File.createTempFile("sharedImage", ".jpg", getActivity().getExternalCacheDir());
            // The file is removed only when the VM exits, so it remains readable by the app that
            // receives the share.
            f.deleteOnExit();
            FileOutputStream fo = new FileOutputStream(f);
            // The finally block closes the stream even when the write fails; the IOException still
            // reaches the catch below.
            try {
                fo.write(byteArrayOutputStream.toByteArray());
            } finally {
                fo.close();
            }
            uriF = Uri.fromFile(f);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.text_share_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The leading space lets the hashtags be appended directly to the share text. Each of the
        // three model values below adds one more hashtag; a null tracker or any other model leaves
        // only the app hashtag.
        String hashtags = " " + getResources().getString(R.string.app_hashtag);
        if(dataManager.getActivityTracker() != null) {
            switch (dataManager.getActivityTracker().getModel()) {
                case 9602:
                    hashtags = hashtags + " " + getResources().getString(R.string.spc_fit_pro_hashtag);
                    break;
                case 9603:
                    hashtags = hashtags + " " + getResources().getString(R.string.spc_fit_hashtag);
                    break;
                case 9604:
                    hashtags = hashtags + " " + getResources().getString(R.string.spc_fit_pulse_hashtag);
                    break;
            }
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");

        // Any index other than 0, 1 or 2 leaves EXTRA_TEXT unset, so only the image is shared.
        switch (tabHost.getCurrentTab()) {
            case 0:
                sharingIntent.putExtra(Intent.EXTRA_TEXT
                        , getResources().getString(R.string.text_today_activity_share) + hashtags);
                break;
            case 1:
                sharingIntent.putExtra(Intent.EXTRA_TEXT
                        , getResources().getString(R.string.text_today_sleep_share) + hashtags);
                break;
            case 2:
                sharingIntent.putExtra(Intent.EXTRA_TEXT
                        , getResources().getString(R.string.text_today_heart_share) + hashtags);
                break;
        }

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uriF);
        startActivity(Intent.createChooser(sharingIntent, "Enviar a:"));
    }
}
