/*
 * Handles the property details step of a new or edited industrial ad, with area and floors text
 * boxes and spinners for rooms, bathrooms, balconies and parking. onResume shows or hides fields
 * according to dataHelper.newAd_mode and, when editing, fills them once from the ad at
 * dataHelper.edit_position. The views live in static fields so that the static getdata can copy
 * their current values into the dataHelper.newAd_* fields. getdata must therefore run only after
 * onCreateView has assigned them.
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
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Industrial_newAd_Details extends Fragment {

    /**
     * These are static so that getdata can reach them without an instance, and each newly created
     * view replaces them.
     */
    private static EditBox aream2, floors;
    private static SpinnerBox room, bathroom, balcony, parking;
    /**
     * Reset in onCreateView so that each new view is prefilled at most once.
     */
    private boolean prefilled;

    public Industrial_newAd_Details() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Modes other than 8, 9 and 10 leave the fields as inflated, and parking is never hidden
        // here.
        if (dataHelper.newAd_mode == 8) {
            floors.setVisibility(View.GONE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }else if(dataHelper.newAd_mode == 9){
            floors.setVisibility(View.GONE);
            room.setVisibility(View.VISIBLE);
            bathroom.setVisibility(View.VISIBLE);
            balcony.setVisibility(View.VISIBLE);
        }else if(dataHelper.newAd_mode == 10){
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }

        // Stored counts are parsed with Integer.parseInt. A null or non-numeric value throws
        // NumberFormatException. Runs once per created view, so a later resume keeps the user's
        // changes.
        if(dataHelper.from_edit && !prefilled){
            prefilled = true;
            floors.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_floors);
            aream2.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).surface);
            room.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_rooms));
            bathroom.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_bathrooms));
            balcony.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_balcony));
            parking.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_parking));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        View X = inflater.inflate(R.layout.fragment_industrial_new_ad__details, container, false);
        prefilled = false;

        floors = X.findViewById(R.id.edtfloors);
        aream2 = X.findViewById(R.id.edtaream2);
        room = X.findViewById(R.id.edtroom);
        bathroom = X.findViewById(R.id.edtbathroom);
        balcony = X.findViewById(R.id.edtbalcony);
        parking = X.findViewById(R.id.edtparking);

        aream2.setTitle(R.string.aream2);
        floors.setTitle(R.string.floors);
        room.setTitle(R.string.rooms);
        bathroom.setTitle(R.string.bathroom);
        balcony.setTitle(R.string.balcony);
        parking.setTitle(R.string.parking);


        aream2.hidestar();
        floors.hidestar();
        room.hidestar();
        bathroom.hidestar();
        balcony.hidestar();
        parking.hidestar();

        aream2.setType("stext");
        floors.setType("stext");



        dataHelper.number_room_array.clear();
        // Rebuilds the shared list with "select" at position 0 and "0" to "9" at positions 1 to
        // 10. "10+" is appended at position 11 after the first three spinners get the list, and
        // parking gets the list after that.
        dataHelper.number_room_array.add(getActivity().getResources().getString(R.string.select));
        for (int i = 0; i < 10; i++) {
            dataHelper.number_room_array.add(String.valueOf(i));
        }
        room.setAdapter(getContext(), dataHelper.number_room_array);
        bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        balcony.setAdapter(getContext(), dataHelper.number_room_array);

        dataHelper.number_room_array.add("10+");
        parking.setAdapter(getContext(), dataHelper.number_room_array);


        return X;
    }

    /**
     * Uses each spinner's getItem value as an index into number_room_array, so the list must still
     * be the one built in onCreateView. Index 0 stores "no select" and 11, the "10+" entry, stores
     * "10". Other indexes store the entry itself, so 4 stores "3".
     */
    public static void getdata() {

        dataHelper.newAd_floors = floors.getText().trim();
        dataHelper.newAd_aream2 = aream2.getText().trim();


        if (room.getItem() == 0) {
            dataHelper.newAd_rooms = "no select";
        } else if (room.getItem() == 11) {
            dataHelper.newAd_rooms = "10";
        }else{
            dataHelper.newAd_rooms = dataHelper.number_room_array.get(room.getItem());
        }
        if (bathroom.getItem() == 0) {
            dataHelper.newAd_bathrooms = "no select";
        } else if (bathroom.getItem() == 11) {
            dataHelper.newAd_bathrooms = "10";
        }else{
            dataHelper.newAd_bathrooms = dataHelper.number_room_array.get(bathroom.getItem());
        }
        if (balcony.getItem() == 0) {
            dataHelper.newAd_balcony = "no select";
        } else if (balcony.getItem() == 11) {
            dataHelper.newAd_balcony = "10";
        }else{
            dataHelper.newAd_balcony = dataHelper.number_room_array.get(balcony.getItem());
        }
        if (parking.getItem() == 0) {
            dataHelper.newAd_parking = "no select";
        } else if (parking.getItem() == 11) {
            dataHelper.newAd_parking = "10";
        }else{
            dataHelper.newAd_parking = dataHelper.number_room_array.get(parking.getItem());
        }

        // newAd_masterroom and newAd_miadroom are set to empty strings on every call.
        dataHelper.newAd_masterroom =  "";
        dataHelper.newAd_miadroom =  "";


    }

}
