/*
 * Profile editor for the person held in DataManager: photo, name, sex, birth date, weight and
 * height. onCreate injects dataManager through App. onCreateView fills each widget from the stored
 * person and wires a listener that writes any new value back and calls savePerson straight away.
 * The photo button only starts a gallery or camera activity on the hosting activity; the picture
 * is read back from dataManager.getPhoto in onResume. The options menu has a goal item that asks
 * MainActivity to show its goal screen.
 */
package com.mivivio.spcfit.controller.main.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.inject.Inject;

public class PersonFragment extends Fragment {

    View view;
    private ImageButton photoIB;
    private EditText nameET;
    private TextView birthDateTV;
    private TextView weightTV;
    private TextView heightTV;
    /**
     * Set by App.inject in onCreate, and every listener built in onCreateView reads and saves
     * through it, so injection has to happen before the view is created.
     */
    @Inject DataManager dataManager;


    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getActivity().getApplication()).inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so that onCreateOptionsMenu is called and the goal item appears.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).setPagination(getResources().getString(R.string.title_person_fragment));

        view =  inflater.inflate(R.layout.fragment_person, container, false);


        photoIB = (ImageButton) view.findViewById(R.id.photoIB);
        photoIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Item order matters: index 0 is the gallery and index 1 the camera in the switch
                // below.
                CharSequence[] items = {
                        getResources().getString(R.string.text_select_from_gallery),
                        getResources().getString(R.string.text_take_picture)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.text_select_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Started on the activity, not the fragment, so the result with
                                // request code 2000 goes to the activity's onActivityResult, not
                                // this fragment's.
                                getActivity().startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.text_select_image)), 2000);
                                break;

                            case 1:
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // Ensure that there's a camera activity to handle the intent
                                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    getActivity().startActivityForResult(takePictureIntent, 2001);
                                }
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();

                alert.show();

            }

        });


        nameET = (EditText) view.findViewById(R.id.nameET);
        // The text is set before the watcher is attached, so filling the field at startup does not
        // save or broadcast.
        nameET.setText(dataManager.getPerson().getName());
        nameET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dataManager.getPerson().setName(nameET.getText().toString());
                dataManager.savePerson();
                getActivity().sendBroadcast(new Intent(DataManager.NEW_NAME));

            }
        });

        final ToggleButton manTB = (ToggleButton) view.findViewById(R.id.manTB);
        ToggleButton womanTB = (ToggleButton) view.findViewById(R.id.womanTB);
        // Both toggle buttons sit in one RadioGroup, which provides single selection and a change
        // callback.
        RadioGroup toggleButtonGroup = (RadioGroup)manTB.getParent();

        toggleButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Checks only the button whose id matches the new checked id and makes that one
                // unclickable, so tapping the selected sex again cannot uncheck it and leave
                // neither selected.
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    final ToggleButton mToggleButton = (ToggleButton) radioGroup.getChildAt(j);
                    mToggleButton.setChecked(mToggleButton.getId() == i);
                    mToggleButton.setClickable(mToggleButton.getId() != i);
                }

                // Male is true exactly when the group's first child is the checked one.
                dataManager.getPerson().setMale(radioGroup.getChildAt(0).getId() == i);
                dataManager.savePerson();
            }
        });

        // A ToggleButton click would just flip its own state; routing it through check makes the
        // group fire onCheckedChanged above, which sets the final states and saves.
        View.OnClickListener radio_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioGroup)((ToggleButton)v).getParent()).check(v.getId());
            }
        };

        manTB.setOnClickListener(radio_listener);
        womanTB.setOnClickListener(radio_listener);

        // Sets the starting state from the stored person, so exactly one of the two buttons is
        // checked here.
        if(dataManager.getPerson().isMale()) manTB.setChecked(true);
        else womanTB.setChecked(true);


        birthDateTV = (TextView) view.findViewById(R.id.birthDateTV);
        // The display format comes from the date_format string resource and the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
        birthDateTV.setText(sdf.format(dataManager.getAccount().getPerson().getBirthDate().getTime()));
        birthDateTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar calendar = dataManager.getAccount().getPerson().getBirthDate();
                // The dialog opens on the stored birth date; Calendar.MONTH is zero-based, the
                // same as the month DatePicker passes back.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, as GregorianCalendar expects: picking 5 March
                        // 1990 arrives as (1990, 2, 5), and the time fields are left at midnight.
                        Calendar newCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        birthDateTV.setText(Utils.dateToString(newCalendar, getResources().getString(R.string.date_format)));
                        dataManager.getPerson().setBirthDate(newCalendar);

                        dataManager.savePerson();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });


        weightTV = (TextView) view.findViewById(R.id.weightTV);
        weightTV.setText(Integer.toString(dataManager.getAccount().getPerson().getWeight()));
        weightTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap; the dialog_number_picker layout supplies the
                // picker and its confirm button.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle(getResources().getString(R.string.text_weight));

                dialog.setContentView(R.layout.dialog_number_picker);

                Button numberPickerB = (Button) dialog.findViewById(R.id.numberPickerB);

                final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                // Weight range is 10 to 300, starting from the value shown, which onCreateView
                // filled from an int, so it parses.
                np.setMaxValue(300);
                np.setMinValue(10);
                np.setValue(Integer.parseInt(weightTV.getText().toString()));
                np.setWrapSelectorWheel(false);

                numberPickerB.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only the confirm button saves; closing the dialog any other way leaves
                        // the stored weight unchanged.
                        weightTV.setText(String.valueOf(np.getValue()));
                        dataManager.getPerson().setWeight(np.getValue());
                        dataManager.savePerson();

                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });


        heightTV = (TextView) view.findViewById(R.id.heightTV);
        heightTV.setText(Integer.toString(dataManager.getAccount().getPerson().getHeight()));
        heightTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle(getResources().getString(R.string.text_height));

                dialog.setContentView(R.layout.dialog_number_picker);

                Button numberPickerB = (Button) dialog.findViewById(R.id.numberPickerB);

                final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                // Height range is 60 to 250; confirming updates the text, saves the person and
                // closes the dialog, just like the weight dialog.
                np.setMaxValue(250);
                np.setMinValue(60);
                np.setWrapSelectorWheel(false);
                np.setValue(Integer.parseInt(heightTV.getText().toString()));

                numberPickerB.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        heightTV.setText(String.valueOf(np.getValue()));
                        dataManager.getPerson().setHeight(np.getValue());
                        dataManager.savePerson();

                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });



        return view;

    }

    @Override
    public void onResume() {
        // Closes MainActivity's dialog every time this screen resumes, then reloads the photo from
        // dataManager, including on return from the gallery or camera activity started above.
        super.onResume();
        ((MainActivity)getActivity()).dialog.dismiss();
        photoIB.setImageDrawable(dataManager.getPhoto());
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.person, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isProcessed = false;

        switch (item.getItemId()) {
            // Goal asks MainActivity to show its GOAL screen and consumes the event; other items
            // go to the superclass.
            case R.id.goal:
                ((MainActivity)getActivity()).show(MainActivity.GOAL);
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }


}
