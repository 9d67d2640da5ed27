/*
 * Screen that logs its class name under the DEBUGAPI tag and shows the activity_show__photo__zoom
 * layout, with no other setup or state.
 */
package net.brivaria.ajrnii.Activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import net.brivaria.ajrnii.R;

public class Show_Photo_Zoom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> " + getClass().getSimpleName());

        setContentView(R.layout.activity_show__photo__zoom);
    }
}
