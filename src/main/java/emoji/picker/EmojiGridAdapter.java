/*
 * Feeds a grid of emoji images: each cell shows the drawable that the resource map holds for one
 * code point, and a tap passes that code point to the listener. Positions map to code points
 * through the static codePoints list, which the constructor fills from U+1F600 upward, so position
 * 0 shows and reports U+1F600.
 */
package emoji.picker;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import emoji.res.LayoutIds;
import emoji.res.ViewIds;

import java.util.ArrayList;

public class EmojiGridAdapter extends BaseAdapter {

    private final Context context;
    private final int page;
    private final OnEmojiClickListener listener;
    /**
     * Keyed by code point and valued by drawable resource id; the constructor replaces it with the
     * map passed in, whose size sets the cell count.
     */
    private SparseIntArray resourceMap = new SparseIntArray(56);
    public static final ArrayList<Integer> codePoints = new ArrayList<Integer>();

    public EmojiGridAdapter(Context context, SparseIntArray resourceMap, int page, OnEmojiClickListener listener) {
        this.context = context;
        this.page = page;
        this.listener = listener;
        this.resourceMap = resourceMap;
        populateCodePoints();
    }

    /**
     * Appends the 56 code points U+1F600 through U+1F637 to the static list on each call; the list
     * is shared by every adapter instance.
     */
    public void populateCodePoints() {
        for (int i = 0x1F600; i < 0X1F638; i++) {
            codePoints.add(i);
        }
    }

    @Override
    public int getCount() {
        return resourceMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.layoutEmojiCell, null);
            ViewHolder holder = new ViewHolder();
            holder.image = view.findViewById(ViewIds.emojiImage);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Resolves position to code point, then code point to resource id; a code point missing
        // from the map reads as 0.
        holder.image.setImageResource(resourceMap.get(codePoints.get(position)));
        // The click listener is replaced on each bind, so a recycled cell reports the code point
        // of its current position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int codePoint = codePoints.get(position);
                listener.onEmojiClick(codePoint);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView image;
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(int codePoint);
    }
}
