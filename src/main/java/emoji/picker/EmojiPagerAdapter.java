/*
 * Supplies the pages of the emoji pager: each page inflates a grid layout, fills the resource map
 * with drawable ids for U+1F600 to U+1F637, and hands that map and the click listener to a new
 * EmojiGridAdapter. The page view itself serves as the key object, which isViewFromObject and
 * destroyItem rely on.
 */
package emoji.picker;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import emoji.res.LayoutIds;
import emoji.res.ViewIds;

public class EmojiPagerAdapter extends PagerAdapter {
    private final ViewPager pager;
    private final Activity activity;
    private final EmojiGridAdapter.OnEmojiClickListener listener;
    public SparseIntArray resourceMap = new SparseIntArray(56);

    public EmojiPagerAdapter(Activity activity, EmojiGridAdapter.OnEmojiClickListener listener, ViewPager pager) {
        this.activity = activity;
        this.listener = listener;
        this.pager = pager;
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    @Override
    public int getCount() {
        // The page count follows the pager's offscreen limit, which EmojiPanelView sets to 1
        // before attaching this adapter, giving one page.
        return pager.getOffscreenPageLimit();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pagerPosition) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(LayoutIds.layoutGridPage, null);
        // Refilled on each page creation; put overwrites the same 56 keys, so the map stays at 56
        // entries and the grid shows 56 cells.
        populateResourceMap();
        GridView grid = (GridView) view.findViewById(ViewIds.emojiGrid);
        grid.setAdapter(new EmojiGridAdapter(activity.getApplicationContext(), resourceMap, pagerPosition, listener));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void populateResourceMap() {
        try {
            Context context = activity.getApplicationContext();
            for (int i = 0x1F600; i < 0X1F638; i++) {
                // For example U+1F600 becomes img_128512; getIdentifier returns 0 when no such
                // drawable exists.
                String emojiName = "img_" + i;
                resourceMap.put(i, getDrawableId(context, emojiName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
