package net.brivaria.ajrnii.SubClass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

/**
 * One page of the Show_Photos gallery: one server image at full size.
 */
public class ScreenSlidePageFragment extends Fragment {

    /**
     * path is relative to dataHelper.base_url. It goes into the arguments, so a page rebuilt by
     * the system still knows its image.
     */
    public static ScreenSlidePageFragment newInstance(String path) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        ImageView image = view.findViewById(R.id.image);
        Glide.with(this).load(dataHelper.base_url + getArguments().getString("path")).into(image);
        return view;
    }
}
