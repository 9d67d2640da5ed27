package net.brivaria.ajrnii.SubClass;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Writes the city list to the app's private file fileName, as a JSON array of
 * city_model.convertToJSON().
 */
public class CitiesJSONSerializer {

    private String fileName;
    private Context context;

    public CitiesJSONSerializer(String fileName, Context context) {
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Runs in the background while the UI thread may clear the same static list, so it works on a
     * copy.
     */
    public void save(ArrayList<dataHelper.city_model> list) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (dataHelper.city_model model : new ArrayList<>(list)) {
            array.put(model.convertToJSON());
        }
        AreasJSONSerializer.write(context, fileName, array);
    }
}
