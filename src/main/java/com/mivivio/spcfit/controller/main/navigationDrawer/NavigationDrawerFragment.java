package com.mivivio.spcfit.controller.main.navigationDrawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;

import javax.inject.Inject;

/**
 * The drawer: the person's name and photo, the sections and the app version.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * MainActivity.show numbers of the rows of R.array.drawer_sections, in order.
     */
    private static final int[] SECTIONS = {MainActivity.TODAY, MainActivity.HISTORIC, MainActivity.PERSON,
            MainActivity.DEVICE_LIST, MainActivity.LOGOUT};

    @Inject
    DataManager dataManager;
    private TextView nameTV;
    private ImageView photoIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        nameTV = (TextView) view.findViewById(R.id.nameTV);
        photoIV = (ImageView) view.findViewById(R.id.photoIV);
        ((TextView) view.findViewById(R.id.versionTV)).setText(dataManager.getAppVersion());

        ListView sectionsLV = (ListView) view.findViewById(R.id.sectionsLV);
        sectionsLV.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_sections)));
        sectionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The logout section ends in dataManager.logout().
                ((MainActivity) getActivity()).show(SECTIONS[index]);
            }
        });

        showPerson();
        return view;
    }

    private void showPerson() {
        nameTV.setText(dataManager.getPerson().getName());
        photoIV.setImageDrawable(dataManager.getPhoto());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A photo picked in the gallery is saved (NEW_IMAGE) before the screen resumes.
        showPerson();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_NAME);
        intentFilter.addAction(DataManager.NEW_IMAGE);
        getActivity().registerReceiver(receiver, intentFilter, App.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPerson();
        }
    };
}
