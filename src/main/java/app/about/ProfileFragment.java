/*
 * Shows the signed-in account's profile: it fetches the account record from the API, fills the
 * profile views, and hands every outward action to a host-supplied ProfileListener. onCreateView
 * inflates rootView, and onViewCreated binds views from it, starts the first load and wires avatar
 * taps, so bindViews must run before any data is applied. A response with status 1 is copied into
 * a Bundle and then into the string fields, which later feed image opening and the edit bundle;
 * any other response is retried a few times before the host is told the load failed. A grid popup
 * menu is built from the login mode, and the titles of its entries are the keys that pick each
 * action.
 */
package app.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import app.lib.core.AppDimens;
import app.lib.core.AppIcons;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.DefaultColors;
import app.lib.core.MenuIcons;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import app.login.LoginState;
import app.gridmenu.GridMenu;
import app.gridmenu.GridMenuItem;
import app.gridmenu.MenuStyle;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ScreenSizeChecker;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileFragment extends Fragment implements GridMenu.MenuCallback {

    /**
     * Host callbacks; every call site in this class checks it for null first, so with no listener
     * set, title updates, loader changes and menu actions are silently dropped. Only setListener
     * assigns it.
     */
    private ProfileListener listener;
    /**
     * Last view passed to showMenu, kept so a configuration change can rebuild the popup at the
     * same anchor.
     */
    private View lastAnchorView;
    private int position;
    private RelativeLayout avatarLayout;
    private ImageView avatarImage;
    private ImageView avatarEditImage;
    private ImageView cameraIcon;
    public ListPopupWindow popupWindow;
    private View menuAnchorView;
    /**
     * Screen position handed to createPopupWindow; showMenu sets it, and onOverflowShown reuses it
     * for the follow-up popup.
     */
    private float touchX;
    private float touchY;
    /**
     * Number of retries already spent by retryLoad; starts at 0 and nothing in this class resets
     * it.
     */
    private int retryCount;
    /**
     * Starts at construction time, so canClick rejects taps made within the first second after the
     * fragment is created.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000L;

    /**
     * Menu from the latest showMenu call; onOverflowShown needs it to build the overflow popup.
     */
    private GridMenu popupMenu;

    /**
     * Profile values from the last successful load, all null until then; buildAccountBundle and
     * the avatar taps read them.
     */
    String name,
            firstName,
            lastName,
            addName,
            number,
            email,
            mobile,
            country,
            countryCode,
            language,
            languageCode,
            description,
            since,
            born,
            image,
            thumbnailUrl,
            imageDateTime;

    LinearLayout mobileLayout;
    LinearLayout emailLayout;

    View rootView;
    TextView numberText;
    TextView bornText;
    TextView countryText;
    TextView languageText;
    TextView mobileText;
    TextView emailText;
    TextView sinceText;
    TextView descriptionText;

    /**
     * Sends one account request; showLoader is true only for the first call, so retries never turn
     * the loader on again.
     */
    private void loadAccount(boolean showLoader) {
        try {

            ApiTask task = new ApiTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // This hook runs before the request, so the loader appears before the response
                    // arrives.
                    if (showLoader && listener != null) {
                        listener.setLoadingState(true);
                    }
                }
                @Override
                protected void onPostExecute(String response) {
                    try {
                        if (response != null) {

                            JSONObject jObj;
                            try {
                                jObj = new JSONObject(response);
                                // optInt yields 0 for a missing or non-numeric status, so only
                                // status 1 counts as success; anything else goes to the retry
                                // path.
                                if (Integer.toString(jObj.optInt("status")).equals("1")) {
                                    String name = jObj.optString("name");
                                    String firstname = jObj.optString("firstname");
                                    String lastname = jObj.optString("lastname");
                                    String addname = jObj.optString("addname");
                                    String number = jObj.optString("number");
                                    String email = jObj.optString("email");
                                    String mobile = jObj.optString("mobile");
                                    String country = jObj.optString("countryname");
                                    String countrycode = jObj.optString("country");
                                    String language = jObj.optString("languagename");
                                    String languagecode = jObj.optString("language");
                                    String description = jObj.optString("description");
                                    String since = jObj.optString("created");
                                    String born = jObj.optString("born");
                                    String imagestr = jObj.optString("image");
                                    String thumbnailstr = jObj.optString("thumbnail");
                                    String imagedatetime = jObj.optString("imagedatetime");

                                    // The JSON keys are copied under the same Bundle keys that
                                    // applyAccountBundle reads and buildAccountBundle writes,
                                    // except countryname, languagename, created and thumbnail,
                                    // which are mapped here onto country, language, since and
                                    // thumbnail.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", name);
                                    bundle.putString("firstname", firstname);
                                    bundle.putString("lastname", lastname);
                                    bundle.putString("addname", addname);
                                    bundle.putString("number", number);
                                    bundle.putString("email", email);
                                    bundle.putString("mobile", mobile);
                                    bundle.putString("country", country);
                                    bundle.putString("countrycode", countrycode);
                                    bundle.putString("language", language);
                                    bundle.putString("languagecode", languagecode);
                                    bundle.putString("description", description);
                                    bundle.putString("since", since);
                                    bundle.putString("born", born);
                                    bundle.putString("image", imagestr);
                                    bundle.putString("thumbnail", thumbnailstr);
                                    bundle.putString("imagedatetime", imagedatetime);

                                    applyAccountBundle(bundle);

                                    // The loader is cleared only here on success; the retry path
                                    // leaves it as it was.
                                    if (listener != null) {
                                        listener.onImageInfoLoaded(
                                                imagestr,
                                                thumbnailstr,
                                                imagedatetime
                                        );
                                        listener.setLoadingState(false);
                                    }
                                } else {

                                    // requireActivity inside postRetry throws once the fragment is
                                    // detached; the catch below then clears the loader instead of
                                    // retrying.
                                    postRetry();
                                }

                            } catch (Exception e) {
                                // Malformed JSON lands here, which ends loading without a retry.
                                e.printStackTrace();
                                if (listener != null) {

                                    listener.setLoadingState(false);
                                }
                            }
                        } else {
                            // A null response, such as from a failed request, is retried just like
                            // a non-1 status.
                            postRetry();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.setLoadingState(false);
                        }
                    }
                }
            };

            Endpoint endpoint = Endpoint.account;

            String url = new ApiUrlBuilder(
                    AppUtils.baseUrl,
                    AppUtils.deviceToken,
                    endpoint
            ).build();

            // The query string and URL are built separately and passed to execute in the order
            // url, request.
            String requestString = new ApiRequest(endpoint).buildQuery("1");

            task.execute(url, requestString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the user taps Yes; operation strings other than the two handled here do
     * nothing.
     */
    private void onDialogConfirmed(String operation) {
        try {
            switch (operation) {
                case "signout":
                    if (listener != null) {
                        listener.onSignOut();
                    }
                    break;

                case "closeaccount": {
                    // pendingCount is checked again here because it can change while the dialog is
                    // open; when it is 0, the close request is dropped and the toast is shown.
                    if (AppUtils.pendingCount != 0) {
                        onCloseAccount();
                    } else {
                        Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmDialog(String operation, String message) {
        try {
            // The dialog is not cancelable, so back presses and outside touches cannot dismiss it;
            // only Yes or No close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the action runs, so a host that
                            // navigates away does not leave it showing.
                            dialog.cancel();
                            onDialogConfirmed(operation);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmSignOut() {
        try {
            showConfirmDialog("signout", "Signout from account?");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pendingCount check happens before asking, so with a count of 0 the user sees the toast
     * and never the dialog.
     */
    private void confirmCloseAccount() {
        try {
            if (AppUtils.pendingCount != 0) {
                showConfirmDialog("closeaccount", "Close your account?");
            } else {
                Toast.makeText(getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Views must be bound first, since applyAccountBundle and setImageClicks dereference
            // them.
            bindViews();

            // On first creation name is still null here; the real name follows from
            // applyAccountBundle once the load succeeds.
            if (listener != null) listener.updateTitle(
                    name,
                    false,
                    true
            );
            loadAccount(true);

            setImageClicks();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Debounce shared by both avatar views: a tap is accepted only if at least clickIntervalMs has
     * passed since the last accepted one. Example: with an accepted tap at 0 ms, a tap at 400 ms
     * returns false and does not move lastClickTime, while a tap at 1200 ms returns true and
     * becomes the new reference.
     */
    private boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Packs the three image values under fixed extra keys for the host; values may be null if no
     * load has succeeded yet.
     */
    private void openImage(String image, String thumbnail, String imagedatetime) {
        try {
            Bundle args = new Bundle();
            args.putString("com.quaravel.roseslibrary.account.EXTRA_IMAGE_URL", image);
            args.putString("com.quaravel.roseslibrary.account.EXTRA_THUMBNAIL_URL", thumbnail);
            args.putString("com.quaravel.roseslibrary.account.EXTRA_IMAGE_DATE_TIME", imagedatetime);

            if(listener != null) {
                listener.onOpenImage(
                        args
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners read the fields when the tap happens, not when they are attached, so they
     * pick up data from later loads.
     */
    private void setImageClicks() {
        try {
            avatarImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canClick()) {

                        openImage(image, thumbnailUrl, imageDateTime);
                    }
                }
            });

            avatarEditImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canClick()) {

                        openImage(image, thumbnailUrl, imageDateTime);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSignup() {
        try {


            if (listener != null) {
                listener.onSignupRequested();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * With maxRetry 2, retryCount goes 0→1, 1→2 and 2→3, each step starting another request; on
     * the fourth failure 3 exceeds 2 and onLoadFailed fires, so at most four requests are made in
     * total.
     */
    private void retryLoad() {
        try {
            int maxRetry = 2;
            if (retryCount <= maxRetry) {
                retryCount += 1;
                loadAccount(false);
            } else {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries are moved onto the UI thread because retryLoad and the listener touch views and
     * fragment state.
     */
    private void postRetry() {
        requireActivity().runOnUiThread(() -> {
            retryLoad();
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        int layoutId = AppLayouts.profileFragment;
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // view is kept in rootView for bindViews.
        rootView = inflater.inflate(
                layoutId,
                container,
                false
        );

        return rootView;
    }

    /**
     * Stores every value first and then updates the UI, so the fields stay current even if a later
     * view step throws and the rest of the method is skipped.
     */
    private void applyAccountBundle(Bundle args) {
        try {
            name = args.getString("name");
            firstName = args.getString("firstname");
            lastName = args.getString("lastname");
            addName = args.getString("addname");
            number = args.getString("number");
            email = args.getString("email");
            mobile = args.getString("mobile");
            country = args.getString("country");
            countryCode = args.getString("countrycode");
            language = args.getString("language");
            languageCode = args.getString("languagecode");
            description = args.getString("description");
            since = args.getString("since");
            born = args.getString("born");
            image = args.getString("image");
            thumbnailUrl = args.getString("thumbnail");
            imageDateTime = args.getString("imagedatetime");

            if (listener != null) {
                listener.updateTitle(
                        name,
                        false,
                        true
                );
            }

            cameraIcon.setVisibility(View.GONE);

            // Every optional value below is shown only if it is non-null, non-empty and not the
            // literal text null or none; otherwise its view is hidden. Example: number 12345 shows
            // as (12345), while none hides the view.
            if (number != null &&
                    number.length() > 0 &&
                    !number.contentEquals("null") &&
                    !number.contentEquals("none")) {

                numberText.setVisibility(View.VISIBLE);
                numberText.setText("(" + number + ")");
            } else {
                numberText.setVisibility(View.GONE);
            }

            if (email != null &&
                    email.length() > 0 &&
                    !email.contentEquals("null") &&
                    !email.contentEquals("none")
            ) {
                // Email and mobile toggle their whole container layout rather than the text view,
                // so their labels hide with them.
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(email);
            } else {
                emailLayout.setVisibility(View.GONE);
            }

            if (mobile != null &&
                    mobile.length() > 0 &&
                    !mobile.contentEquals("null") &&
                    !mobile.contentEquals("none")
            ) {
                mobileLayout.setVisibility(View.VISIBLE);
                mobileText.setText(mobile);
            } else {
                mobileLayout.setVisibility(View.GONE);
            }

            if (born != null && born.length() > 0 && !born.contentEquals("null") && !born.contentEquals("none")
            ) {
                bornText.setVisibility(View.VISIBLE);
                bornText.setText("Born " + born);
            } else {
                bornText.setVisibility(View.GONE);
            }

            if (country != null
                    && country.length() > 0
                    && !country.contentEquals("null")
                    && !country.contentEquals("none")
            ) {
                countryText.setVisibility(View.VISIBLE);
                countryText.setText(country);
            } else {
                countryText.setVisibility(View.GONE);
            }

            if (language != null
                    && language.length() > 0
                    && !language.contentEquals("null")
                    && !language.contentEquals("none")
            ) {
                languageText.setVisibility(View.VISIBLE);
                languageText.setText(language);
            } else {
                languageText.setVisibility(View.GONE);
            }

            if (description != null
                    && description.length() > 0
                    && !description.contentEquals("null")
                    && !description.contentEquals("none")
            ) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            if (since != null
                    && since.length() > 0
                    && !since.contentEquals("null")
                    && !since.contentEquals("none")) {
                sinceText.setVisibility(View.VISIBLE);
                sinceText.setText("Member Since: " + since);
            } else {
                sinceText.setVisibility(View.GONE);
            }

            // Loading the avatar last means it runs only if every view step above succeeded.
            loadAvatar(image, thumbnailUrl, imageDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // onConfigurationChanged only fires for changes the activity handles itself; a showing
        // popup is then closed and rebuilt.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // The delayed rebuild lets the new layout settle, so showMenu reads fresh anchor
                // positions, dimensions and column count from getScreenType.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMenu(lastAnchorView);
                    }
                }, 300);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The host does the actual image loading into avatarImage; the edit overlay becomes visible
     * even with no listener, and it first appears once a load succeeds because bindViews hides it.
     */
    private void loadAvatar(String image, String thumbnail, String imageDateTime) {
        try {
            if (listener != null && avatarImage != null) {
                listener.loadAvatarImage(
                        avatarImage,
                        image,
                        thumbnail,
                        imageDateTime
                );
            }
            avatarEditImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {

            numberText = (TextView) rootView.findViewById(AppIds.profile_number);
            bornText = rootView.findViewById(AppIds.profile_born);
            countryText = rootView.findViewById(AppIds.profile_country);
            languageText = rootView.findViewById(AppIds.profile_language);
            mobileText = rootView.findViewById(AppIds.profile_mobile);
            emailText = rootView.findViewById(AppIds.profile_email);
            sinceText = rootView.findViewById(AppIds.profile_since);
            descriptionText = rootView.findViewById(AppIds.profile_description);
            mobileLayout = rootView.findViewById(AppIds.profile_mobile_layout);
            // Email, mobile and the edit overlay start hidden so nothing empty shows before the
            // first successful load.
            mobileLayout.setVisibility(View.GONE);
            emailLayout = rootView.findViewById(AppIds.profile_email_layout);
            emailLayout.setVisibility(View.GONE);
            // Every popup this class creates is anchored to this view.
            menuAnchorView = rootView.findViewById(AppIds.profile_menu_anchor);

            avatarLayout = rootView.findViewById(AppIds.profile_avatar_layout);
            avatarImage = rootView.findViewById(AppIds.profile_avatar);
            avatarEditImage = rootView.findViewById(AppIds.profile_avatar_edit);
            avatarEditImage.setVisibility(View.GONE);

            cameraIcon = rootView.findViewById(AppIds.profile_camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the menu entries from the login mode. Each label is also the action key that
     * onItemSelected switches on, so a renamed label stops its action. Each entry's position
     * equals its index.
     */
    private ArrayList<GridMenuItem> buildMenuItems() {
        ArrayList<GridMenuItem> items = new ArrayList<>();

        ArrayList<String> itemLabel = new ArrayList<>();
        ArrayList<Integer> itemImages = new ArrayList<>();

        LoginState settings = AppUtils.settings;
        // Falls back to settings loaded from storage with the current number, which is still null
        // if no load has succeeded.
        if (settings == null) {
            AppUtils appUtils = new AppUtils();
            settings = appUtils.loadSettings(getContext(), number);
        }

        // mode 4 has no account yet, so only sign-up is offered
        if (settings.getMode() != 4) {
            itemLabel.add("Edit");
            itemImages.add(MenuIcons.profileMenuEdit);
            itemLabel.add("Password");
            itemImages.add(MenuIcons.profileMenuPassword);
            itemLabel.add("Pin");
            itemImages.add(MenuIcons.profileMenuPin);
            itemLabel.add("Close");
            itemImages.add(MenuIcons.profileMenuClose);
            itemLabel.add("SignOut");
            itemImages.add(AppIcons.profileMenuSignout);
        } else {
            itemLabel.add("Signup");
            itemImages.add(MenuIcons.profileMenuSignup);
        }

        try {
            if (items.size() <= 0) {
                // Labels and icons are parallel lists paired by index, so adding an entry to one
                // list without the other breaks the pairing.
                for (int i = 0; i < itemImages.size(); ++i) {
                    GridMenuItem item = new GridMenuItem();
                    item.setTitle(itemLabel.get(i));
                    item.setPosition(i);
                    item.setIconRes(itemImages.get(i));
                    item.setSelectable(false);
                    items.add(
                            i,
                            item
                    );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * getDimension returns pixels as a float, and the int casts below truncate the fraction.
     */
    private MenuStyle buildPopupStyle() {
        MenuStyle popupStyle = new MenuStyle();

        try {
            popupStyle.setBackgroundColor(DefaultColors.profileMenuBackground);
            popupStyle.setTextColor(DefaultColors.profileMenuText);
            popupStyle.setTextStyle(Typeface.NORMAL);

            int textSize = (int) getContext().getResources().getDimension(AppDimens.profileMenuTextSize);
            popupStyle.setTextSize(textSize);

            int itemIconSize = (int) getContext().getResources().getDimension(AppDimens.profileMenuIconSize);
            popupStyle.setImageSize(itemIconSize);

            int columnWidth = (int) getContext().getResources().getDimension(AppDimens.profileMenuColumnWidth);
            popupStyle.setColumnWidth(columnWidth);

            int horizontalSpacing = (int) getContext().getResources().getDimension(AppDimens.profileMenuSpacing);
            popupStyle.setHorizontalSpacing(horizontalSpacing);

            int verticalSpacing = (int) getContext().getResources().getDimension(AppDimens.profileMenuSpacing);
            popupStyle.setVerticalSpacing(verticalSpacing);

            int padding = (int) getContext().getResources().getDimension(AppDimens.profileMenuPadding);
            popupStyle.setPadding(padding);

            int columnCount = getScreenType(getContext());
            popupStyle.setColumnCount(columnCount);

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        return popupStyle;
    }

    /**
     * Maps the screen size class to a menu column count; checks run from small to extra large, the
     * first match wins, and 5 is used when none match.
     */
    public int getScreenType(Context context) {
        int screen = 5;

        ScreenSizeChecker screenSizeChecker = new ScreenSizeChecker();
        if (screenSizeChecker.isSmallScreen(context)) {
            screen = 3;
        } else if (screenSizeChecker.isNormalScreen(context)) {
            screen = 5;
        } else if (screenSizeChecker.isLargeScreen(context)) {
            screen = 6;
        } else if (screenSizeChecker.isXLargeScreen(context)) {
            screen = 7;
        }

        return screen;
    }

    /**
     * Builds a fresh menu and popup on each call, and keeps lastAnchorView so
     * onConfigurationChanged can call again.
     */
    public void showMenu(View anchorView) {
        try {
            lastAnchorView = anchorView;

            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            touchX = location[0];
            touchY = location[1];

            int[] anchorLocation = new int[2];
            menuAnchorView.getLocationOnScreen(anchorLocation);
            // the popup keeps the anchor's x but opens without a vertical offset
            touchY = 0;

            ArrayList<GridMenuItem> items = buildMenuItems();
            MenuStyle menuStyle = buildPopupStyle();

            popupMenu = new GridMenu(
                    getActivity(),
                    getContext(),
                    items,
                    menuStyle,
                    null
            );
            // Selections come back through onItemSelected and the overflow page through
            // onOverflowShown.
            popupMenu.setMenuCallback(this);

            View gridView = popupMenu.createPagedView();

            int widthDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuWidth);
            int widthPercentDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuWidthPercent);
            int paddingDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuMargin);
            // Width is the sum of three dimension values in pixels, for example 200 + 40 + 16 =
            // 256; onOverflowShown uses the same sum so both popups match.
            int width = widthDp + widthPercentDp + paddingDp;

            // The popup is stored in the public field so item selection, overflow and
            // configuration changes can dismiss it.
            popupWindow = popupMenu.createPopupWindow(
                    getContext(),
                    getActivity(),
                    menuAnchorView,
                    gridView,
                    popupMenu,
                    touchX,
                    touchY,
                    width
            );
            popupWindow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPasswordRequested() {
        try {
            if (listener != null) {
                listener.onChangePasswordRequested();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPinRequested() {
        try {

            if (listener != null) {
                listener.onChangePinRequested();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseAccount() {
        try {

            if (listener != null) {
                listener.onCloseAccountRequested();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Should be called before the view is created, so the first load can show the loader and the
     * title.
     */
    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the host a copy of the current profile under the same keys applyAccountBundle reads,
     * so the edit screen can use the same format.
     */
    public void onEdit() {
        try {

            Bundle args = buildAccountBundle();
            if (listener != null) {
                listener.onEditProfile(
                        args
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are null before the first successful load; the field thumbnailUrl is written under
     * the key thumbnail.
     */
    private Bundle buildAccountBundle() {
        Bundle args = new Bundle();
        args.putString(
                "name",
                name
        );
        args.putString(
                "firstname",
                firstName
        );
        args.putString(
                "lastname",
                lastName
        );
        args.putString(
                "addname",
                addName
        );
        args.putString(
                "number",
                number
        );
        args.putString(
                "email",
                email
        );
        args.putString(
                "mobile",
                mobile
        );
        args.putString(
                "country",
                country
        );
        args.putString(
                "countrycode",
                countryCode
        );
        args.putString(
                "language",
                language
        );
        args.putString(
                "languagecode",
                languageCode
        );
        args.putString(
                "description",
                description
        );
        args.putString(
                "since",
                since
        );
        args.putString(
                "born",
                born
        );
        args.putString(
                "image",
                image
        );
        args.putString(
                "thumbnail",
                thumbnailUrl
        );
        args.putString(
                "imagedatetime",
                imageDateTime
        );

        return args;
    }

    @Override
    public void onItemSelected(GridMenuItem item) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            String title = item.getTitle();
            switch (title) {
                case "Edit":
                    onEdit();
                    break;

                case "Password":
                    onPasswordRequested();
                    break;

                case "Pin":
                    onPinRequested();

                    break;
                case "Close":
                    confirmCloseAccount();
                    break;

                case "SignOut":
                    confirmSignOut();
                    break;

                case "Signup":
                    openSignup();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the open grid with a popup showing overflowView, reusing the anchor, touch position
     * and width from showMenu.
     */
    @Override
    public void onOverflowShown(View overflowView) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // popupMenu is null if showMenu never ran, and then nothing is shown.
            if (popupMenu != null) {
                int widthDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuWidth);
                int widthPercentDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuWidthPercent);
                int leftMarginDp = (int) getContext().getResources().getDimension(AppDimens.profileMenuMargin);
                int width = widthDp + widthPercentDp + leftMarginDp;

                popupWindow = popupMenu.createPopupWindow(
                        getContext(),
                        getActivity(),
                        menuAnchorView,
                        overflowView,
                        popupMenu,
                        touchX,
                        touchY,
                        width
                );
                popupWindow.show();
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Everything this fragment cannot do itself goes through these callbacks: navigation,
     * sign-out, image loading, and the loader and title of the host.
     */
    public interface ProfileListener {
        void updateTitle(String string, boolean refresh, boolean enable);

        void setLoadingState(boolean onOff);

        void onLoadFailed();

        void onChangePinRequested();

        void onChangePasswordRequested();

        void onCloseAccountRequested();

        void onSignOut();

        void onImageInfoLoaded(
                String image,
                String thumbnail,
                String imageDateTime
        );

        void loadAvatarImage(
                android.widget.ImageView view,
                String image,
                String thumbnail,
                String imageDateTime
        );

        void onEditProfile(Bundle bundle);

        void onOpenImage(Bundle bundle);

        void onSignupRequested();
    }
}
