/*
 * Holds the residential details step of the ad form: a floor count, an area and six count
 * spinners, whose values the static getdata copies into dataHelper's newAd fields. The views sit
 * in static fields so that getdata can run without an instance, which means it reads whichever
 * view was created last. onCreateView binds the views and fills dataHelper.number_room_array.
 * onResume then shows or hides the floors box according to newAd_mode. When editing, it also fills
 * the form and the newAd fields once from the ad at dataHelper.edit_position.
 */
package net.brivaria.ajrnii.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class Residential_newAd_Details extends Fragment {

    /**
     * Set on each onCreateView and read by getdata; they refer to the most recently created view.
     */
    private static EditBox floors;
    private static EditBox aream2;
    private static SpinnerBox room;
    private static SpinnerBox bathroom;
    private static SpinnerBox masterroom;
    private static SpinnerBox miadroom;
    private static SpinnerBox balcony;
    private static SpinnerBox parking;
    /**
     * Guards the one-time prefill in onResume and is reset to false each time a view is created.
     */
    private boolean prefilled;

    @Override
    public void onResume() {
        super.onResume();

        // Mode 1 hides the floors box, but getdata still copies its text.
        if (dataHelper.newAd_mode == 1) {
            floors.setVisibility(View.GONE);
        } else {
            floors.setVisibility(View.VISIBLE);
        }

        // Runs once per created view, so a later resume keeps the user's changes.
        // edit_position must be a valid index into my_ads_array.
        if (dataHelper.from_edit && !prefilled) {
            prefilled = true;
            floors.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_floors);
            aream2.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).surface);
            // Each stored count is parsed and used directly as the spinner position, so a null or
            // non-numeric count throws NumberFormatException here.
            room.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_rooms));
            bathroom.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_bathrooms));
            masterroom.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_master_rooms));
            miadroom.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_miad_room));
            balcony.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_balcony));
            parking.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_parking));

            // When appHelper.isEmptyString reports the coordinate as empty, the newAd field gets
            // an empty string instead of the stored value.
            if (appHelper.isEmptyString(dataHelper.my_ads_array.get(dataHelper.edit_position).location_lat)) {
                dataHelper.newAd_latitude = "";
            } else {
                dataHelper.newAd_latitude = dataHelper.my_ads_array.get(dataHelper.edit_position).location_lat;
            }

            if (appHelper.isEmptyString(dataHelper.my_ads_array.get(dataHelper.edit_position).location_long)) {
                dataHelper.newAd_longitude = "";
            } else {
                dataHelper.newAd_longitude = dataHelper.my_ads_array.get(dataHelper.edit_position).location_long;
            }

            dataHelper.newAd_advertise_id = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).id);
            dataHelper.newAd_title_en = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).title_en);
            dataHelper.newAd_title_ar = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).title_ar);
            dataHelper.newAd_category = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).type);
            dataHelper.newAd_property_type = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).venue_type);
            dataHelper.newAd_advertise_type = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).advertising_type);
            dataHelper.newAd_ad_type = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).ad_type);

            // city_id and area_id are kept as ints, so a non-numeric value throws here.
            dataHelper.newAd_city_id = Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).city_id);
            dataHelper.newAd_area_id = Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).area_id);

            dataHelper.newAd_description = dataHelper.my_ads_array.get(dataHelper.edit_position).description;
            dataHelper.newAd_price = dataHelper.my_ads_array.get(dataHelper.edit_position).price;

            Log.d("DEBUGAPI", "dataHelper.newAd_advertise_id  >>> " + dataHelper.newAd_advertise_id);


        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        View view = inflater.inflate(
                R.layout.fragment_residential_new_ad__details, container,
                false);
        // A new view needs its own prefill, so the flag is reset before onResume runs.
        prefilled = false;

        floors = view.findViewById(R.id.edtfloors);
        aream2 = view.findViewById(R.id.edtaream2);
        room = view.findViewById(R.id.edtroom);
        bathroom = view.findViewById(R.id.edtbathroom);
        masterroom = view.findViewById(R.id.edtmasterroom);
        miadroom = view.findViewById(R.id.edtmiadroom);
        balcony = view.findViewById(R.id.edtbalcony);
        parking = view.findViewById(R.id.edtparking);

        aream2.setTitle(R.string.aream2);
        floors.setTitle(R.string.floors);
        room.setTitle(R.string.rooms);
        bathroom.setTitle(R.string.bathroom);
        masterroom.setTitle(R.string.masterroom);
        miadroom.setTitle(R.string.miadroom);
        balcony.setTitle(R.string.balcony);
        parking.setTitle(R.string.parking);

        aream2.hidestar();
        floors.hidestar();
        room.hidestar();
        bathroom.hidestar();
        masterroom.hidestar();
        miadroom.hidestar();
        balcony.hidestar();
        parking.hidestar();

        aream2.setType("stext");
        floors.setType("stext");

        // The list becomes the "select" text at 0 followed by "0" to "9" at positions 1 to 10, so
        // position p stands for the count p-1.
        dataHelper.number_room_array.clear();
        dataHelper.number_room_array.add(getActivity().getResources().getString(R.string.select));
        for (int i = 0; i < 10; i++) {
            dataHelper.number_room_array.add(String.valueOf(i));
        }

        room.setAdapter(getContext(), dataHelper.number_room_array);
        bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        masterroom.setAdapter(getContext(), dataHelper.number_room_array);
        miadroom.setAdapter(getContext(), dataHelper.number_room_array);
        balcony.setAdapter(getContext(), dataHelper.number_room_array);
        // "10+" is added at position 11 before parking is bound; parking is the only adapter set
        // after this point.
        dataHelper.number_room_array.add("10+");
        parking.setAdapter(getContext(), dataHelper.number_room_array);


        return view;
    }

    /**
     * Copies the form into the newAd fields. Only the two text boxes are null-checked; the
     * spinners are read without a check, so a view must have been created first.
     */
    public static void getdata() {
        if (floors != null) {
            dataHelper.newAd_floors = floors.getText().trim();
        }

        if (aream2 != null) {
            dataHelper.newAd_aream2 = aream2.getText().trim();
        }

        // Position 0 stores "no select", and position 11 (the "10+" entry) stores "10". Any other
        // position p stores the list text, which is the count p-1; for example, position 4 gives
        // "3". The same mapping is repeated for each spinner below.
        if (room.getItem() == 0) {
            dataHelper.newAd_rooms = "no select";
        } else if (room.getItem() == 11) {
            dataHelper.newAd_rooms = "10";
        } else {
            dataHelper.newAd_rooms = dataHelper.number_room_array.get(room
                    .getItem());
        }

        if (bathroom.getItem() == 0) {
            dataHelper.newAd_bathrooms = "no select";
        } else if (bathroom.getItem() == 11) {
            dataHelper.newAd_bathrooms = "10";
        } else {
            dataHelper.newAd_bathrooms = dataHelper.number_room_array.get(bathroom
                    .getItem());
        }

        if (masterroom.getItem() == 0) {
            dataHelper.newAd_masterroom = "no select";
        } else if (masterroom.getItem() == 11) {
            dataHelper.newAd_masterroom = "10";
        } else {
            dataHelper.newAd_masterroom = dataHelper.number_room_array
                    .get(masterroom.getItem());
        }

        if (miadroom.getItem() == 0) {
            dataHelper.newAd_miadroom = "no select";
        } else if (miadroom.getItem() == 11) {
            dataHelper.newAd_miadroom = "10";
        } else {
            dataHelper.newAd_miadroom = dataHelper.number_room_array.get(miadroom
                    .getItem());
        }

        if (balcony.getItem() == 0) {
            dataHelper.newAd_balcony = "no select";
        } else if (balcony.getItem() == 11) {
            dataHelper.newAd_balcony = "10";
        } else {
            dataHelper.newAd_balcony = dataHelper.number_room_array.get(balcony
                    .getItem());
        }

        // For parking, position 11 is the visible "10+" entry and is stored as "10".
        if (parking.getItem() == 0) {
            dataHelper.newAd_parking = "no select";
        } else if (parking.getItem() == 11) {
            dataHelper.newAd_parking = "10";
        } else {
            dataHelper.newAd_parking = dataHelper.number_room_array.get(parking
                    .getItem());
        }

    }

}
