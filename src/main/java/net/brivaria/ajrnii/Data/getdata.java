/*
 * Copies the saved session from the app's private SharedPreferences into dataHelper's static
 * fields as soon as an instance is constructed. The constructor first copies the user fields and
 * counters, then rebuilds city_Array and area_Array from JSON text stored under cities, then
 * rebuilds the payment lists from paymentTypes and uses selected_country_iso to decide what
 * payment_Array keeps. Each JSON stage has its own try, so a parse failure in the city stage does
 * not stop the payment stage.
 */
package net.brivaria.ajrnii.Data;

import static net.brivaria.ajrnii.Data.dataHelper.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getdata {

    Context context;
    SharedPreferences read;

    /**
     * Loading happens inside the constructor itself, and there is no separate load method, so each
     * new instance rereads every stored value into the shared statics.
     */
    public getdata(Context context) {
        this.context = context;

        read = context.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);

        // Each read falls back to 0, an empty string or false when the key is absent, which also
        // replaces dataHelper defaults such as user_name TEST and user_type individual. Several
        // keys differ from the field names: user_email, user_image_profile, user_licence and
        // user_api_token.
        user_id = read.getInt("user_id", 0);
        user_name = read.getString("user_name", "");
        user_phone = read.getString("user_phone", "");
        user_mail = read.getString("user_email", "");
        user_credit = read.getString("user_credit", "");
        user_company_name = read.getString("user_company_name", "");
        user_package_id = read.getString("user_package_id", "");
        user_verified = read.getString("user_verified", "");
        user_verified_office = read.getString("user_verified_office", "");
        user_profile_photo = read.getString("user_image_profile", "");
        user_license_photo = read.getString("user_licence", "");
        user_type = read.getString("user_type", "");
        user_type_usage = read.getString("user_type_usage", "");
        user_is_enable = read.getString("user_is_enable", "");
        user_token = read.getString("user_api_token", "");
        user_device_token = read.getString("user_device_token", "");
        user_package_expire_at = read.getString("user_package_expire_at", "");
        islogin = read.getBoolean("islogin", false);
        booker_count = read.getInt("booker_count", 0);
        booking_count = read.getInt("booking_count", 0);

        try {
            // With nothing stored, the fallback empty string makes new JSONArray throw
            // JSONException. Because the clears come after the parse, the lists then keep whatever
            // they held before; a failure partway through the loop leaves them partly filled.
            JSONArray areaArray = new JSONArray(read.getString("cities",""));
            city_Array.clear();
            area_Array.clear();

            // Adding Default All Area
            area_model area_dummmy;
            // The All entry always goes in first at index 0, with id -1, city_id -1 and type 1.
            area_dummmy = new area_model();
            area_dummmy.type = 1;
            area_dummmy.id = -1;
            area_dummmy.city_id = -1;
            area_dummmy.name_en = "All";
            area_dummmy.name_ar = "الكل";
            area_dummmy.is_active = 1;
            area_dummmy.created_at = "";
            area_dummmy.updated_at = "";
            area_Array.add(area_dummmy);

            for (int i=0;i<areaArray.length();i++) {

                city_model model = new city_model();
                // Converting to text and parsing again gives a separate JSONObject to read from.
                JSONObject data = new JSONObject(String.valueOf(areaArray.getJSONObject(i)));

                model.id = data.getInt("id");
                model.name_en = data.getString("name_en");
                model.name_ar = data.getString("name_ar");
                model.is_active = data.getInt("is_active");
                model.created_at = data.getString("created_at");
                model.updated_at = data.getString("updated_at");

                city_Array.add(model);

                // getString returns the nested array's text, which is parsed again as the city's
                // area list.
                JSONArray subAreas = new JSONArray(data.getString("areas"));

                // City header entry in the area list
                area_dummmy = new area_model();
                area_dummmy.type = 0;
                area_dummmy.id = -1;
                area_dummmy.city_id = data.getInt("id");
                area_dummmy.name_en = data.getString("name_en");
                area_dummmy.name_ar = data.getString("name_ar");
                area_Array.add(area_dummmy);

                for (int j = 0;j < subAreas.length();j++) {
                    area_model area = new area_model();
                    JSONObject object = new JSONObject(String.valueOf(subAreas.getJSONObject(j)));

                    area.type = 1;
                    area.id = object.getInt("id");
                    area.city_id = object.getInt("city_id");
                    area.name_en = object.getString("name_en");
                    area.name_ar = object.getString("name_ar");
                    area.is_active = object.getInt("is_active");
                    area.created_at = object.getString("created_at");
                    area.updated_at = object.getString("updated_at");

                    area_Array.add(area);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            JSONArray paymentTypeArray = new JSONArray(read.getString("paymentTypes",""));


            // Declared outside the loop so that afterwards it holds the last stored entry, or
            // stays null when paymentTypes is an empty array.
            payment_model model = null;
            payment_model tapModel = null;

            payment_Array.clear();
            payment_Array_KNET.clear();
            payment_Array_TAP.clear();

            for (int i=0;i<paymentTypeArray.length();i++) {
                model = new payment_model();
                JSONObject data = new JSONObject(String.valueOf(paymentTypeArray.getJSONObject(i)));

                model.id = data.getString("id");
                model.package_name_en = data.getString("title_en");
                model.package_name_ar = data.getString("title_ar");
                model.status = data.getString("is_enable");
                model.select = false;

                payment_Array.add(model);
                // The same object goes into both lists, so changing select on an entry in one list
                // changes it in the other.
                payment_Array_KNET.add(model);
            }

            // Built locally rather than read from storage, so it is added even when paymentTypes
            // holds no entries.
            tapModel = new payment_model();

            tapModel.package_name_en = "Tap";
            tapModel.package_name_ar = "تاب";
            tapModel.status = "1";
            tapModel.select = false;
            payment_Array_TAP.add(tapModel);

            payment_knet = model;
            payment_tap = tapModel;


            // Kuwait uses the server payment type, other countries use Tap
            if (selected_country_iso.equalsIgnoreCase("KW")) {
                payment_Array.clear();
                if (model != null) {
                    payment_Array.add(model);
                }
            }else {
                payment_Array.clear();
                payment_Array.add(tapModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
