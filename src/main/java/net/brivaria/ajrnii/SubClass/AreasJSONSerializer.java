package net.brivaria.ajrnii.SubClass;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Writes the area list to the app's private file fileName, as a JSON array of
 * area_model.convertToJSON().
 */
public class AreasJSONSerializer {

    private String fileName;
    private Context context;

    public AreasJSONSerializer(String fileName, Context context) {
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Runs in the background while the UI thread may clear the same static list, so it works on a
     * copy.
     */
    public void save(ArrayList<dataHelper.area_model> list) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (dataHelper.area_model model : new ArrayList<>(list)) {
            array.put(model.convertToJSON());
        }
        write(context, fileName, array);
    }

    /** Writes the array as the app's private file fileName. */
    static void write(Context context, String fileName, JSONArray array) throws IOException {
        Writer writer = null;
        try {
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(array.toString());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
