package app.cases.config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.ixteDex.casesBase.cases.base.details.list.CaseMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide state of the cases screens (base url, reference, mode, filters, member lists) and
 * the small screen helpers they share.
 */
public class ScreenUtils {

    public static String lastEvent = "";
    public static String sessionId = "";
    public static int launchCount = 0;
    public static String mode = "live";
    public static String region = "";
    public static String locale = "";
    public static String token = "";
    public static String pendingState = "";
    public static String pendingAction = "none";
    public static String pendingSource = "";
    public static boolean flagEnabled = false;
    public static boolean flagActive = false;
    public static int retryCount = 0;
    public static ArrayList<CaseMember> queuedItems = new ArrayList<>();
    public static ArrayList<CaseMember> pendingItems = new ArrayList<>();

    /** The current time as yyyyMMddHHmmss digits. */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static int dpToPx(int dp) {
        return app.util2.AppUtils.dpToPx(dp);
    }

    /** The list rows' bottom margin in dp: 4 on small and normal screens, else 5. */
    public static int resolveScreenLayout(Context context) {
        return app.util2.AppUtils.getScreenType(context);
    }

    /** Menu columns for the screen size: small 3, normal 5, large 6, xlarge 7, else 5. */
    public int classifyScreen(Context context) {
        ScreenSizeChecker checker = new ScreenSizeChecker();
        if (checker.isSmallScreen(context)) {
            return 3;
        } else if (checker.isLargeScreen(context)) {
            return 6;
        } else if (checker.isXLargeScreen(context)) {
            return 7;
        }
        return 5;
    }

    /** Shows the view with a circle growing from its centre; a detached view is shown at once. */
    public static void showWithCircularReveal(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (view.isAttachedToWindow()) {
            int radius = (int) Math.hypot(view.getWidth(), view.getHeight()) / 2;
            ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, 0, radius).start();
        }
    }

    /** Hides the view (INVISIBLE) with a circle shrinking to its centre; a detached view is hidden at once. */
    public static void hideWithCircularReveal(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        int radius = (int) Math.hypot(view.getWidth(), view.getHeight()) / 2;
        Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, radius, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }
}
