package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppStrings {
    public static final int current_directory = R.string.chooser_current_directory;
    public static final int file_size = R.string.chooser_file_size;
    public static final int folder = R.string.chooser_folder;
    public static final int parent_directory = R.string.chooser_parent_directory;
    public static final int settings = R.string.home_settings;
    public static final int info = R.string.home_info;
    public static final int more = R.string.home_more;
    public static final int share = R.string.home_share;
    public static final int edit = R.string.home_edit;
    public static final int avatar = R.string.home_avatar;
    public static final int close = R.string.home_close;
    public static final int activationCodeRequired = R.string.login_activation_code_required;
    public static final int alwaysActiveTitle = R.string.login_always_active;
    public static final int autoDownloadTitle = R.string.login_auto_download;
    public static final int bandColorTitle = R.string.login_band_color;
    public static final int createAccountLabel = R.string.login_create_account;
    public static final int dayLoginTitle = R.string.login_day_login;
    public static final int emailAlert = R.string.login_invalid_email;
    public static final int emailLabel = R.string.login_email;
    public static final int exitLabel = R.string.login_exit;
    public static final int featuresPermissions = R.string.login_features_permissions;
    public static final int invalidEmail = R.string.login_invalid_email;
    public static final int loginEveryTimeTitle = R.string.login_every_time;
    public static final int loginSettingsTitle = R.string.login_settings_title;
    public static final int loginTitle = R.string.login_title;
    public static final int passwordAlert = R.string.login_password_too_short;
    public static final int passwordLabel = R.string.login_password;
    public static final int passwordTooShort = R.string.login_password_too_short;
    public static final int permissionsTitle = R.string.login_permissions;
    public static final int pinAccessTitle = R.string.login_pin_access;
    public static final int pinAlert = R.string.login_pin_alert;
    public static final int preferences = R.string.login_preferences;
    public static final int preferencesName = R.string.login_preferences;
    public static final int processingError = R.string.login_processing_error;
    public static final int processing_error = R.string.login_processing_error;
    public static final int processingerroralert = R.string.login_processing_error;
    public static final int requiredPermissions = R.string.login_required_permissions;
    public static final int resendCodeFailed = R.string.login_resend_failed;
    public static final int resendCodeSent = R.string.login_resend_sent;
    public static final int revokePermissionsMessage = R.string.login_revoke_permissions;
    public static final int settingsTitle = R.string.login_settings_screen;
    public static final int closeAccountTitle = R.string.profile_close_account;
    public static final int newPinAlertMessage = R.string.profile_new_pin_alert;
    public static final int passwordAlertMessage = R.string.login_password_too_short;
    public static final int processingErrorMessage = R.string.login_processing_error;
}
