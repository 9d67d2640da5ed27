package net.brivaria.ajrnii.SubClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.brivaria.ajrnii.R;

/**
 * The message dialog of every screen: the text and one "got it" button on layout dialog_view, as
 * Splash and Details build their own. Only the button closes it.
 */
public class alert {

    public static void show(Context context, String message) {
        // Callers also reach this from onPostExecute, after their activity may have gone.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        try {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_view);
            TextView txt = dialog.findViewById(R.id.txt);
            Button btn = dialog.findViewById(R.id.btn);
            txt.setText(message);
            btn.setText(R.string.gotit);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * message is a string resource id.
     */
    public static void show2(Context context, int message) {
        if (context == null) {
            return;
        }
        show(context, context.getString(message));
    }
}
