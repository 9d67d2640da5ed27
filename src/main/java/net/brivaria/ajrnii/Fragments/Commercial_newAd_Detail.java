/*
 * Collects the building details of a commercial ad being created or edited: floors and area as
 * text, and room, bathroom, balcony and parking counts as spinners. The views are kept in static
 * fields so that the static getdata() can copy the current inputs into dataHelper's newAd fields
 * from outside the fragment; this works only after onCreateView has run. onResume shows or hides
 * fields by dataHelper.newAd_mode and, when an ad is being edited, fills them once from the stored
 * ad.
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

public class Commercial_newAd_Detail extends Fragment {

    /**
     * Static so getdata() can reach them; they hold the views of the most recently created
     * instance.
     */
    private static EditBox floors,aream2;
    private static SpinnerBox room,bathroom,balcony,parking;
    /**
     * Reset in onCreateView, so each new view is prefilled at most once.
     */
    private boolean prefilled;


    public Commercial_newAd_Detail() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();

        // Modes 4 to 7 each fix which fields are shown. Area and parking are not touched here, and
        // any other mode leaves visibility as the layout or an earlier resume set it.
        if(dataHelper.newAd_mode==4){
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }else if(dataHelper.newAd_mode==5){
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.VISIBLE);
            bathroom.setVisibility(View.VISIBLE);
            balcony.setVisibility(View.VISIBLE);
        }else if(dataHelper.newAd_mode==6){
            floors.setVisibility(View.GONE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }else if(dataHelper.newAd_mode==7){
            floors.setVisibility(View.VISIBLE);
            room.setVisibility(View.GONE);
            bathroom.setVisibility(View.GONE);
            balcony.setVisibility(View.GONE);
        }

        // Prefills from the ad being edited, once per created view, so a later resume keeps the
        // user's changes. Each stored count must be an integer string; it is used directly as the
        // spinner position, and anything else makes parseInt throw.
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

        Log.d("DEBUGAPI", "Current File  >>> "+ this.getClass().getSimpleName());

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_commercial_new_ad__detail, container, false);
        prefilled=false;

        floors= rootView.findViewById(R.id.edtfloors);
        aream2= rootView.findViewById(R.id.edtaream2);
        room= rootView.findViewById(R.id.edtroom);
        bathroom= rootView.findViewById(R.id.edtbathroom);
        balcony= rootView.findViewById(R.id.edtbalcony);
        parking= rootView.findViewById(R.id.edtparking);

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

        // Rebuilds the shared list as the select label followed by "0" to "9", so a position p
        // above 0 means the count p − 1; for example, position 4 holds "3".
        dataHelper.number_room_array.clear();
        dataHelper.number_room_array.add(getActivity().getResources().getString(R.string.select));

        for (int i = 0; i < 10; i++) {
            dataHelper.number_room_array.add(String.valueOf(i));
        }

        room.setAdapter(getContext(), dataHelper.number_room_array);
        bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        balcony.setAdapter(getContext(), dataHelper.number_room_array);
        // "10+" is appended only after the first three adapters are bound, and the parking adapter
        // is given the list with twelve entries.
        dataHelper.number_room_array.add("10+");
        parking.setAdapter(getContext(), dataHelper.number_room_array);


        return rootView;
    }
    /**
     * Must be called after onCreateView. Positions map as follows: 0 gives "no select", 11 gives
     * "10", and any other position gives the list entry at that index, e.g. position 1 gives "0".
     */
    public static void getdata(){
        dataHelper.newAd_floors=floors.getText().trim();
        dataHelper.newAd_aream2=aream2.getText().trim();
        if(room.getItem()==0){
            dataHelper.newAd_rooms="no select";
        }else if(room.getItem()==11) {
            dataHelper.newAd_rooms="10";
        }else{
            dataHelper.newAd_rooms=dataHelper.number_room_array.get(room.getItem());
        }

        if(bathroom.getItem()==0){
            dataHelper.newAd_bathrooms="no select";
        }else if(bathroom.getItem()==11) {
            dataHelper.newAd_bathrooms="10";
        }else{
            dataHelper.newAd_bathrooms=dataHelper.number_room_array.get(bathroom.getItem());
        }

        if(balcony.getItem()==0){
            dataHelper.newAd_balcony="no select";
        }else if(balcony.getItem()==11) {
            dataHelper.newAd_balcony="10";
        }else{
            dataHelper.newAd_balcony=dataHelper.number_room_array.get(balcony.getItem());
        }

        if(parking.getItem()==0){
            dataHelper.newAd_parking="no select";
        }else if(parking.getItem()==11) {
            dataHelper.newAd_parking="10";
        }else{
            dataHelper.newAd_parking=dataHelper.number_room_array.get(parking.getItem());
        }

    }


}
