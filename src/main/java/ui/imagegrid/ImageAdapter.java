/*
 * Feeds a grid with one cell per drawable resource id in images, each showing the image and a
 * check mark. The mark is shown only on cells whose id equals selected, and a selected of 0 hides
 * it everywhere. A tap on a cell's image reports its position, resource id and the adapter's label
 * to the OnImageClickListener.
 */
package ui.imagegrid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.theme.AppIds;
import app.theme.AppLayouts;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    ArrayList<Integer> images;
    Context context;
    OnImageClickListener listener;
    /**
     * Static, so every ImageAdapter shares one inflater, replaced by each new constructor call.
     */
    private static LayoutInflater inflater=null;
    Activity activity;
    String label;
    /**
     * Holds a resource id, not a position, and ImageGridController sets it to the tapped id. With
     * images of ids A and B and selected equal to B, only the second cell shows the check.
     */
    public int selected=0;

    public ImageAdapter(Activity activityarg, Context contextarg, OnImageClickListener listenerarg,ArrayList<Integer> imagesarg,String labelarg,int selectedarg) {
        activity = activityarg;
        context = contextarg;
        images=imagesarg;
        listener=listenerarg;
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        label=labelarg;
        selected=selectedarg;
    }
    public int getCount() {
        return images.size();
    }

    /**
     * Returns the position itself rather than the resource id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder {

        ImageView image;
        ImageView check;
        RelativeLayout container;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        ViewHolder holder=new ViewHolder();
        // New cells are inflated once and keep their holder in the view tag. Recycled cells reuse
        // it, so each bind below resets the check visibility and the click listener.
        if (convertView == null) {
            convertView = inflater.inflate(AppLayouts.imageGridItem, null);
            holder.image=(ImageView) convertView.findViewById(AppIds.gridItemImage);
            holder.check=(ImageView) convertView.findViewById(AppIds.gridItemCheck);
            holder.check.setVisibility(View.GONE);
            holder.container=(RelativeLayout)convertView.findViewById(AppIds.gridItemContainer);
            holder.image.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }

        int image = images.get(position);
        try{
            holder.image.setImageResource(image);
            if(selected==0)holder.check.setVisibility(View.GONE);
            else if(selected==image)holder.check.setVisibility(View.VISIBLE);
            else  holder.check.setVisibility(View.GONE);

        }catch(Exception e){
            e.printStackTrace();
        }

        // Set on each bind because a recycled cell may now stand for another position.
        holder.image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onImageSelected(position,images.get(position),label);
            }
        });
        return convertView;
    }
    public interface OnImageClickListener{
        void onImageSelected(int position,int image,String label);
    }
}
