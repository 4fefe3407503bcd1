package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppLayouts {
    public static final int gallery_view = R.layout.gallery_view;
    public static final int gallery_item = R.layout.gallery_item;
    public static final int homeLayout = R.layout.home_screen;
    public static final int languagePicker = R.layout.language_picker;
    public static final int activateAccount = R.layout.login_activate;
    public static final int fragmentLogin = R.layout.login_fragment;
    public static final int fragmentRegister = R.layout.login_register;
    public static final int fragment_signup = R.layout.login_signup;
    public static final int frameLayout = R.layout.login_splash;
    public static final int loginDialog = R.layout.login_dialog;
    public static final int pinDialog = R.layout.login_pin_dialog;
    public static final int settingsFragment = R.layout.login_settings;
    public static final int titledScreen = R.layout.login_titled_screen;
    public static final int webViewFragment = R.layout.login_web_view;
    public static final int imageGrid = R.layout.image_grid;
    public static final int imageGridItem = R.layout.image_grid_item;
    public static final int file_row = R.layout.chooser_file_row;
    public static final int switch_item = R.layout.switch_item;
    public static final int library_item = R.layout.library_item;
    public static final int activity_image_edit = R.layout.edit_activity;
    public static final int canvas_panel = R.layout.edit_canvas_panel;
    public static final int listItem = R.layout.edit_list_item;
    public static final int preview_spinner_item = R.layout.edit_list_item;
    public static final int spinner_item = R.layout.edit_spinner_item;
    public static final int aboutFragment = R.layout.about_fragment;
    public static final int profileFragment = R.layout.profile_fragment;
    public static final int accountForm = R.layout.profile_account_form;
    public static final int fragmentChangePassword = R.layout.profile_change_password;
    public static final int fragmentChangePin = R.layout.profile_change_pin;
    public static final int fragmentCloseAccount = R.layout.profile_close_account;
    public static final int spinnerItem = R.layout.profile_string_item;
    public static final int stringListItem = R.layout.profile_string_item;
}
