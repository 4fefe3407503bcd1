/*
 * Builds a grid of images whose width fits all items, and passes selections to an
 * ImageSelectionListener. createView inflates the layout once, sizes the grid, then attaches a
 * fresh ImageAdapter that calls back into this controller. A tap on an image moves the adapter's
 * check mark and forwards the pick; a grid item click forwards it without moving the mark.
 * setListener must be called before any tap, as both paths call listener directly.
 */
package ui.imagegrid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.theme.AppDimensions;
import app.theme.AppIds;
import app.theme.AppLayouts;

import java.util.ArrayList;

public class ImageGridController implements  ImageAdapter.OnImageClickListener{
    private Activity activity;
    private Context context;
    ImageAdapter adapter;
    ArrayList<Integer> images;
    String label;
    int selected;
    int count;
    private View view=null;
    GridView gridView;

    ImageSelectionListener listener;

    public ImageGridController(Activity activityarg, Context contextarg, ArrayList<Integer> imagesarg,String labelarg,int selectedarg){
        activity = activityarg;
        context=contextarg;
        images=imagesarg;
        count=images.size();
        label=labelarg;
        selected=selectedarg;


    }

    /**
     * Width is item count times (padding plus item size), in pixels from getDimension, truncated
     * to int. For example, 3 images with 8 px padding and 64 px items give 216. Only the width
     * changes.
     */
    private void resizeGrid(){
        // grid width auto resize
        ViewGroup.LayoutParams params=gridView.getLayoutParams();
        float n=images.size();
        int padding=(int)context.getResources().getDimension(AppDimensions.gridItemPadding);
        int height=(int)context.getResources().getDimension(AppDimensions.gridItemSize);
        int size=padding+height;
        int width=(int) (size*n);
        params.width=width;
        gridView.setLayoutParams(params);

    }
    private void setupGrid(){
        try {
           // Each call makes a new adapter that starts from the selected value given to the
           // constructor.
           adapter = new ImageAdapter(activity, context, this,images,label,selected);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onItemSelected(position,images.get(position),label);
                }

            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onImageSelected(int position, int image,String label){
        // The adapter is updated and redrawn first, so the mark already shows the new pick when
        // the listener is told.
        adapter.selected=image;
        adapter.notifyDataSetChanged();
        listener.onItemSelected(position,image,label);
    }
    public View createView(){
        try{
            // view is reused on later calls, but setupGrid still runs every time.
            if(view==null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view=inflater.inflate(AppLayouts.imageGrid, null);
                gridView=view.findViewById(AppIds.imageGridView);
                resizeGrid();
            }
            setupGrid();

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    public interface ImageSelectionListener{
        void onItemSelected(int index,int image,String label);
    }
    public void setListener(ImageSelectionListener listenerarg){
        listener=listenerarg;
    }
}
