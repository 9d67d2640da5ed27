/*
 * Collects the size and count details of a new or edited ad into shared static fields of
 * dataHelper. onCreateView binds the views into static fields and fills the shared
 * number_room_array. onResume shows or hides fields by dataHelper.newAd_mode and, when editing,
 * prefills them once. The static getdata reads the current entries back into the newAd_ fields.
 * getdata works only after onCreateView has run and while number_room_array still holds the list
 * built here.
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

public class Investment_newAd_Detail extends Fragment {

    /**
     * Static so that the static getdata can read them without a fragment instance; each
     * onCreateView replaces them with the newest view's widgets.
     */
    private static EditBox floors;
    private static EditBox aream2;
    private static SpinnerBox room,bathroom,balcony,parking;
    /**
     * Reset in onCreateView so that the edit prefill in onResume runs once per created view.
     */
    private boolean prefilled;

    @Override
    public void onResume() {
        super.onResume();
        // Floors starts out visible in every mode but 11. Modes 12, 13, 6 and 7 then set floors,
        // rooms, bathrooms and balcony explicitly: mode 6 hides all four and mode 13 shows them
        // all. Other modes leave rooms, bathrooms and balcony unchanged. Parking is never hidden.
        if (dataHelper.newAd_mode==11) {
            floors.setVisibility(View.GONE);
        } else {
            floors.setVisibility(View.VISIBLE);
        }

        if (dataHelper.newAd_mode==12) {
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        } else if (dataHelper.newAd_mode==13) {
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.VISIBLE);
            bathroom.setVisibility(View.VISIBLE);
            balcony.setVisibility(View.VISIBLE);
        } else if (dataHelper.newAd_mode==6) {
            floors.setVisibility(View.GONE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        } else if (dataHelper.newAd_mode==7) {
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }

        // The stored counts must be integer text, or parseInt throws. Each value is used directly
        // as the spinner position. Runs once per created view, so a later resume keeps the
        // user's changes.
        if(dataHelper.from_edit && !prefilled){
            prefilled=true;
            floors.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_floors);
            aream2.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).surface);
            room.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_rooms));
            bathroom.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_bathrooms));
            balcony.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_balcony));
            parking.spinner.setSelection(Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).number_of_parking));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> "+this.getClass().getSimpleName());

        View v = inflater.inflate(R.layout.fragment_commercial_new_ad__detail, container, false);
        prefilled=false;
        floors = v.findViewById(R.id.edtfloors);
        aream2 = v.findViewById(R.id.edtaream2);
        room= v.findViewById(R.id.edtroom);
        bathroom = v.findViewById(R.id.edtbathroom);
        balcony= v.findViewById(R.id.edtbalcony);
        parking = v.findViewById(R.id.edtparking);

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

        // Rebuilds the shared list: index 0 is the localized select text and indices 1 to 10 hold
        // "0" to "9".
        dataHelper.number_room_array.clear();
        dataHelper.number_room_array.add(getActivity().getResources().getString(R.string.select));

        String r = "";
        for (int i = 0; i < 10; i++) {
            r = (i) + "";
            dataHelper.number_room_array.add(r);
        }

        room.setAdapter(getContext(), dataHelper.number_room_array);
        bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        balcony.setAdapter(getContext(), dataHelper.number_room_array);
        // Added after the other three spinners are bound and before parking is, putting "10+" at
        // index 11.
        dataHelper.number_room_array.add("10+");
        parking.setAdapter(getContext(),dataHelper.number_room_array);

        return v;
    }

    /**
     * Maps each spinner position to stored text: 0 becomes "no select", 11 (the "10+" entry)
     * becomes "10", and any other position reads number_room_array, so position 4 gives "3".
     * Floors and area are stored trimmed.
     */
    public static void getdata(){
        dataHelper.newAd_floors=floors.getText().trim();
        dataHelper.newAd_aream2=aream2.getText().trim();

        if(room.getItem()==0){
            dataHelper.newAd_rooms="no select";
        }else if(room.getItem()==11){
            dataHelper.newAd_rooms="10";
        }
        else{
            dataHelper.newAd_rooms=dataHelper.number_room_array.get(room.getItem());
        }
        if(bathroom.getItem()==0){
            dataHelper.newAd_bathrooms="no select";
        }else if(bathroom.getItem()==11){
            dataHelper.newAd_bathrooms="10";
        }
        else{
            dataHelper.newAd_bathrooms=dataHelper.number_room_array.get(bathroom.getItem());
        }
        if(balcony.getItem()==0){
            dataHelper.newAd_balcony="no select";
        }else if(balcony.getItem()==11){
            dataHelper.newAd_balcony="10";
        }else{
            dataHelper.newAd_balcony=dataHelper.number_room_array.get(balcony.getItem());
        }
        if(parking.getItem()==0){
            dataHelper.newAd_parking="no select";
        }else if(parking.getItem()==11){
            dataHelper.newAd_parking="10";
        }
        else{
            dataHelper.newAd_parking=dataHelper.number_room_array.get(parking.getItem());
        }
    }
}
