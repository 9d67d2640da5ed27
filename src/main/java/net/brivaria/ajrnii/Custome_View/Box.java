/*
 * Inflates the box layout into itself and keeps references to its title, frame and content views;
 * it does nothing beyond that lookup.
 */
package net.brivaria.ajrnii.Custome_View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.brivaria.ajrnii.R;

public class    Box extends RelativeLayout {

    View rootView;
    View title;
    View content;
    View frame;
    public Box(Context context) {
        super(context);
        init(context);
    }

    public Box(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so the child references are set as soon as the view is built.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.box, this);
        title = rootView.findViewById(R.id.textView);
        frame=rootView.findViewById(R.id.frame);
        content=rootView.findViewById(R.id.rly1);
    }

}
