/*
 * Builds the emoji panel view and relays its events to the PanelListener given to setListener:
 * emoji taps arrive through onEmojiClick from the grids, backspace taps become a synthesized
 * delete key event, and send taps call onSend. Until a listener is set, every event is dropped.
 * createView must run before pager is read, since it assigns that field.
 */
package emoji.picker;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import emoji.res.LayoutIds;
import emoji.res.ViewIds;

/**
 * Emoji panel with backspace and send buttons and a pager of emoji grids.
 */
public class EmojiPanelView implements EmojiGridAdapter.OnEmojiClickListener {

    private PanelListener listener;

    @Override
    public void onEmojiClick(int codePoint) {
        try {
            if (listener != null) {
                listener.onEmojiSelected(codePoint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View createView(Activity activity, Context context) {
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.layoutPanel, null);

        ImageView backspaceView = (ImageView)view.findViewById(ViewIds.emojiBackspace);
        ImageView sendView = (ImageView)view.findViewById(ViewIds.emojiSend);

        backspaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives action 0 (ACTION_DOWN) with KEYCODE_DEL and zero times, repeat, meta state
                // and device; the flags mark the event as coming from a soft keyboard.
                KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                if (listener != null) {
                    listener.onBackspace(keyEvent);
                }
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend();
                }
            }
        });

        pager = (ViewPager)view.findViewById(ViewIds.emojiPager);
        pager.setVisibility(View.VISIBLE);
        // Set before setAdapter because EmojiPagerAdapter takes its page count from this limit.
        pager.setOffscreenPageLimit(1);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(activity, this, pager);
        pager.setAdapter(adapter);
        return view;
    }

    public ViewPager pager;

    public void setListener(PanelListener panelListener) {
        this.listener = panelListener;
    }

    public interface PanelListener {
        void onEmojiSelected(int codePoint);
        void onBackspace(KeyEvent keyEvent);
        void onSend();
    }
}
