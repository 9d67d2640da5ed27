package net.brivaria.ajrnii.Activities;

import android.os.Bundle;

import net.brivaria.ajrnii.Data.dataHelper;

/**
 * The photos, video, floor plan and location of a new ad, after Add_New_Advertise created it under
 * newAd_advertise_id; then it publishes the ad. Add_Photo_Edit does all of this for the ad at
 * edit_position in my_ads_array, so the new ad, with nothing attached yet, is put there for as
 * long as this screen lives.
 */
public class Add_Photos extends Add_Photo_Edit {

    private dataHelper.advertise_model new_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new_ad = new dataHelper.advertise_model();
        new_ad.id = Integer.parseInt(dataHelper.newAd_advertise_id);
        dataHelper.my_ads_array.add(new_ad);
        dataHelper.edit_position = dataHelper.my_ads_array.size() - 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Publishing clears my_ads_array; going back leaves it as My_Ads loaded it.
        dataHelper.my_ads_array.remove(new_ad);
    }
}
