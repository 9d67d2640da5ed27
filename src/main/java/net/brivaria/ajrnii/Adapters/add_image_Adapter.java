/*
 * Shows the image entries of the shared dataHelper.file_array as thumbnails in row_image cells.
 * Each cell is a third of the screen wide and twice as tall. An entry whose name is "false", or
 * whose type is not "image", binds as a hidden row. The remove button does not delete an entry: it
 * marks it removed in place, recounts dataHelper.image_size across the whole array, and rebinds
 * only that row, which then hides.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class add_image_Adapter extends RecyclerView.Adapter<add_image_Adapter.viewholder>{
    Context context;
    Calendar now;
    int hour;
    int minute;
    int minnow;

    public add_image_Adapter(Context c){
        context = c;
    }

    public void updateData(ArrayList<dataHelper.amenities_model> viewModels){
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {

        // Slots named "false" and non-image entries are skipped, and their row is hidden and
        // cleared.
        holder.row.setVisibility(View.GONE);
        // Clearing first stops a recycled cell from showing the previous entry's image while it is
        // hidden or while the new load is pending.
        Glide.with(context).clear(holder.img);
        if (!dataHelper.file_array.get(position).name.equals("false")){

            if (dataHelper.file_array.get(position).type.equals("image")) {
                holder.row.setVisibility(View.VISIBLE);
                Glide.with(context).load(dataHelper.base_url+dataHelper.file_array.get(position).name).into(holder.img);
            }

        }

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name "false" is the marker that bind and the recount treat as empty. The
                // entry also drops its file and is flagged removed and not uploaded.
                dataHelper.file_array.get(position).name = "false";
                dataHelper.file_array.get(position).remove = true;
                dataHelper.file_array.get(position).uploaded = false;
                dataHelper.file_array.get(position).file = null;
                // The count is rebuilt from zero rather than decremented, so it stays right even
                // after a repeated tap. Removing one of three images gives 2.
                dataHelper.image_size = 0;
                for(int i = 0;i<dataHelper.file_array.size();i++){
                    if (!dataHelper.file_array.get(i).name.equals("false")){
                        if (dataHelper.file_array.get(i).type.equals("image")) {
                            dataHelper.image_size++;
                        }

                    }
                }
                // Only this position rebinds; the list size does not change, so other rows keep
                // their positions.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from file_array.size(), so every entry is bound and removed slots
        // keep their positions.
        return dataHelper.file_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{

        ImageView img, remove;
        TextView txt;
        LinearLayout row;

        public viewholder(View itemView) {
            super(itemView);

            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.image25);
            remove = itemView.findViewById(R.id.image26);
            txt = itemView.findViewById(R.id.textView46);


            // A 1080-pixel width gives cells 360 wide and 720 tall.
            row.getLayoutParams().width = dataHelper.width / 3;
            row.getLayoutParams().height = (dataHelper.width / 3) * 2;

        }
    }



}
