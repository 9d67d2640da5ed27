package net.brivaria.ajrnii.SubClass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

/**
 * Shows one server image over the whole screen.
 */
public class Show_Image {

    /**
     * path is relative to dataHelper.base_url, as the server returns it. A tap on the image or
     * back closes the dialog.
     */
    public static void InDialog(Context context, String path) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_show_image);
        ImageView image = dialog.findViewById(R.id.image);
        Glide.with(context).load(dataHelper.base_url + path).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
