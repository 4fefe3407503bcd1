package app.banner;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.synetra.R;

/**
 * A card for a link: its host as the title, the link below it, and a close button. Built from a
 * message, it shows the message's link; built from a link with a listener, it reports the title and
 * the close tap to that listener.
 */
public class BannerCard {

    public interface BannerListener {
        void onTitle(String title);

        void onClick();
    }

    private final Activity activity;
    private final String link;
    private final BannerListener listener;

    public BannerCard(Activity activity, MenuNode message) {
        this(activity, message.getSubtitle(), null);
    }

    public BannerCard(Activity activity, String link, BannerListener listener) {
        this.activity = activity;
        this.link = link;
        this.listener = listener;
    }

    /**
     * The link itself; it is what a message built from this card carries.
     */
    public String getDefaultTitle() {
        return link;
    }

    public View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.banner_card, null);
        String host = Uri.parse(link).getHost();
        String title = host != null ? host : link;
        ((TextView) view.findViewById(R.id.bannerTitle)).setText(title);
        ((TextView) view.findViewById(R.id.bannerLink)).setText(link);
        ImageView close = view.findViewById(R.id.bannerClose);
        if (listener != null) {
            listener.onTitle(title);
            close.setOnClickListener(v -> listener.onClick());
        } else {
            close.setVisibility(View.GONE);
        }
        return view;
    }
}
