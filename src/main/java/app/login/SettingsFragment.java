/*
 * Builds and runs a settings screen as a Fragment: a menu of rows, each opening one detail
 * section, with controls for language, login mode, header color, runtime permissions, a yes/no
 * choice, an on/off choice and a set of download type check boxes. onCreateView inflates the
 * layout, finds and wires the controls, loads the settings object into the static
 * AppUtils.settings and then restores the controls from it. User changes flow from listeners into
 * the lists selectedTypes and selectedOptions and the flag enabled. From there they go into
 * AppUtils.settings, which is written to a file through the single settingsWriter thread, while a
 * header color pick is written directly. The host hears back through SettingsCallback for titles,
 * header colors and login mode clicks. setUserId must run before onCreateView for the load to use
 * that id, and the callback is optional because each use checks it for null.
 */
package app.login;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.locale.LocaleManager;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import app.theme.DefaultColors;
import app.theme.HeaderKeys;
import app.home.VersionPickerFragment;
import ui.imagegrid.ImageGridController;
import app.login2.LoginController;
import ui.switches.PermissionSwitchAdapter;
import ui.switches.SecondarySwitchAdapter;
import com.quaravel.roseslibrary.library.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for three collaborators: the two permission switch adapters call
 * onPermissionToggle and onSecondaryToggle, and the color grid calls onItemSelected. Most handlers
 * catch Exception and print the stack trace, so a failure in one control is printed and the
 * handler stops there without ending the screen.
 */
public class SettingsFragment extends Fragment implements PermissionSwitchAdapter.OnPermissionToggleListener, SecondarySwitchAdapter.OnSecondaryToggleListener,
        ImageGridController.ImageSelectionListener {

    int pageIndex;

    /**
     * The one thread that writes the settings file, so writes run one at a time in the order of
     * the changes.
     */
    private static final ExecutorService settingsWriter = Executors.newSingleThreadExecutor();

    /**
     * Yes/no choice mirrored from the yes and no radio pair. setYesNo and onYesNoChanged set it on
     * the UI thread, and the write queued by saveYesNo reads it later on the writer thread when
     * that write runs.
     */
    private boolean enabled;
    public LinearLayout generalLayout;
    private LinearLayout permissionsLayout;
    RadioGroup loginModeGroup;
    public TextView sampleView;
    View rootView;

    PermissionSwitchAdapter primaryAdapter;
    SecondarySwitchAdapter secondaryAdapter;
    LinearLayout primaryListContainer;
    LinearLayout secondaryListContainer;
    AppUtils libraryHelper;
    TextView featuresText;
    public LinearLayout menuLayout;
    private RadioButton dayLoginRadio;
    private RadioButton everyTimeLoginRadio;
    private RadioButton alwaysActiveRadio;
    private RadioButton pinAccessRadio;
    private TextView loginModeSummary;
    private TextView sampleSummary;
    private RadioButton disabledRadio;
    private RadioButton enabledRadio;
    private RadioButton offRadio;
    private RadioButton onRadio;
    private RadioGroup filterGroup;
    private RadioButton yesRadio;
    private RadioButton noRadio;
    private RadioGroup yesNoGroup;
    private RadioGroup onOffGroup;
    private RelativeLayout generalRow;
    private RelativeLayout loginRow;
    private RelativeLayout bandColorRow;
    private RelativeLayout permissionsRow;
    private RelativeLayout autoDownloadRow;
    private RelativeLayout languageRow;
    private LinearLayout headerContainer;

    private ImageView generalIcon;
    private ImageView autoDownloadIcon;
    private ImageView languageIcon;
    private ImageView loginIcon;
    private ImageView bandColorIcon;
    private ImageView colorIcon;
    private ImageView permissionsIcon;

    /**
     * Working list of download type names. onCreateView points it at the list returned by
     * getSavedEmails, saveSelections edits it in place and creates it when it is null, and
     * saveTypes hands a copy to the writer. It stays null until a restore or the first save.
     */
    private ArrayList<String> selectedTypes;
    /**
     * Holds the same list object that was passed to setOnOffList, not a copy, so onOnOffChanged
     * edits that list in place. onOnOffChanged adds the entry "On" at most once or clears the
     * list, and creates a new list when this is null.
     */
    private ArrayList<String> selectedOptions;

    private CheckBox videoAudioCheck;
    private CheckBox imageCheck;
    private CheckBox documentsCheck;
    private CheckBox textCheck;
    private CheckBox animageCheck;
    private CheckBox largeFileCheck;
    private CheckBox mobileDataCheck;
    private CheckBox wifiCheck;

    /**
     * The switch whose permission request is pending. onRequestPermissionsResult sets it through
     * setPermissionSwitch. Each new request replaces it, so if two requests overlap only the
     * switch from the latest one is updated by either result.
     */
    Switch permissionSwitch;

    public LinearLayout detailLayout;
    public LinearLayout languageLayout;
    public LinearLayout loginLayout;
    public LinearLayout bandColorLayout;
    public LinearLayout autoDownloadLayout;
    /**
     * Request codes passed to requestPermissions by the two toggle handlers.
     * onRequestPermissionsResult ignores any other code, and both codes lead to the same switch
     * update.
     */
    public final int firstCode = 1;
    public final int secondCode = 2;
    /**
     * Login mode index taken from the loaded settings. setupLoginMode maps 0, 1, 2 and 3 onto the
     * four login radio buttons and checks none of them for any other value. It stays 0 when no
     * settings load.
     */
    int mode = 0;
    private SettingsFragment.SettingsCallback callback;
    /**
     * Key passed to loadSettings in onCreateView, with null sent as an empty string. The save
     * paths do not read it; they write under AppUtils.userId.
     */
    private String userId;


    /**
     * Host hooks: setHeaderChanged gets the new colors picked in the header grid, setTitle gets
     * the title of whichever view is now shown, and onRadioButtonClicked gets the login mode radio
     * button that became checked.
     */
    public interface SettingsCallback {
        void setHeaderChanged(Dimensions dimensions);
        void setTitle(String title);
        void onRadioButtonClicked(View radioButton);
    }
    public SettingsFragment() {
        // Required empty constructor
    }

    /**
     * Attached to filterGroup in onCreateView. Checking enabled shows the type check boxes and
     * checking disabled unchecks and hides them; both paths end in saveSelections and a queued
     * write. Any other checked id, including -1 when the group is cleared, does nothing.
     */
    RadioGroup.OnCheckedChangeListener filterListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == AppIds.enabledRadio) {
                // "Enabled" radio button is checked, show the check boxes
                showCheckBoxes();
            } else if (checkedId == AppIds.disabledRadio) {
                // "Disabled" radio button is checked, hide the check boxes
                hideCheckBoxes();
            }
        }
    };

    /**
     * Any change in the on/off pair goes to onOnOffChanged, which rereads both buttons instead of
     * using checkedId and then queues a write.
     */
    RadioGroup.OnCheckedChangeListener onOffListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onOnOffChanged();
        }
    };

    /**
     * Any change in the yes/no pair goes to onYesNoChanged, which rereads both buttons, updates
     * enabled and queues a write.
     */
    RadioGroup.OnCheckedChangeListener yesNoListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onYesNoChanged();
        }
    };

    /**
     * Mobile data and Wi-Fi form a pair. Unchecking one while the other is also unchecked does not
     * save directly; it checks disabledRadio, which fires filterListener, unchecks and hides every
     * type box and saves an empty list. For example, with Wi-Fi already off, unchecking mobile
     * data turns the whole filter to disabled. Any other click saves the boxes as they stand, and
     * a null wifiCheck skips the pair test and saves.
     */
    View.OnClickListener mobileDataListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (mobileDataCheck != null) {
                    if (mobileDataCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (wifiCheck == null) {
                            saveSelections();
                        } else {
                            if (!wifiCheck.isChecked()) {
                                disabledRadio.setChecked(true);
                            } else {
                                saveSelections();

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Mirror of mobileDataListener with the two boxes swapped: unchecking Wi-Fi while mobile data
     * is also unchecked switches the filter to disabled, and a null mobileDataCheck skips that
     * test and saves.
     */
    View.OnClickListener wifiListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (wifiCheck != null) {
                    if (wifiCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (mobileDataCheck == null) {
                            saveSelections();
                        } else {
                            if (!mobileDataCheck.isChecked()) {
                                disabledRadio.setChecked(true);
                            } else {
                                saveSelections();

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * The six file type boxes form a second group. Unchecking one when the other five are all
     * present and unchecked checks disabledRadio instead of saving, so unchecking the last checked
     * type box turns the whole filter off through filterListener. If any of the other five is
     * null, the click just saves. The mobile data and Wi-Fi boxes play no part in this test.
     */
    View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (imageCheck != null) {
                    if (imageCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (animageCheck != null && !animageCheck.isChecked() && videoAudioCheck != null && !videoAudioCheck.isChecked()
                                && documentsCheck != null && !documentsCheck.isChecked() && textCheck != null && !textCheck.isChecked()
                                && largeFileCheck != null && !largeFileCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same rule as imageListener, seen from the animage box: the other five type boxes must all be
     * present and unchecked for the filter to switch to disabled.
     */
    View.OnClickListener animageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (animageCheck != null) {
                    if (animageCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (imageCheck != null && !imageCheck.isChecked() && videoAudioCheck != null && !videoAudioCheck.isChecked()
                                && documentsCheck != null && !documentsCheck.isChecked() && textCheck != null && !textCheck.isChecked()
                                && largeFileCheck != null && !largeFileCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same rule as imageListener, seen from videoAudioCheck, the box that stands for both the
     * Video and Audio names in saveSelections.
     */
    View.OnClickListener videoAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (videoAudioCheck != null) {
                    if (videoAudioCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (imageCheck != null && !imageCheck.isChecked() && animageCheck != null && !animageCheck.isChecked()
                                && documentsCheck != null && !documentsCheck.isChecked() && textCheck != null && !textCheck.isChecked()
                                && largeFileCheck != null && !largeFileCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same rule as imageListener, seen from the documents box.
     */
    View.OnClickListener documentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (documentsCheck != null) {
                    if (documentsCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (imageCheck != null && !imageCheck.isChecked() && animageCheck != null && !animageCheck.isChecked()
                                && videoAudioCheck != null && !videoAudioCheck.isChecked() && textCheck != null && !textCheck.isChecked()
                                && largeFileCheck != null && !largeFileCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same rule as imageListener, seen from textCheck, the box that stands for the Text, Others,
     * Unknown, HTML and Drawings names.
     */
    View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (textCheck != null) {
                    if (textCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (imageCheck != null && !imageCheck.isChecked() && animageCheck != null && !animageCheck.isChecked()
                                && videoAudioCheck != null && !videoAudioCheck.isChecked() && documentsCheck != null && !documentsCheck.isChecked()
                                && largeFileCheck != null && !largeFileCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same rule as imageListener, seen from the large file box; its test leaves out only
     * largeFileCheck itself.
     */
    View.OnClickListener largeFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (largeFileCheck != null) {
                    if (largeFileCheck.isChecked()) {
                        saveSelections();
                    } else {
                        if (imageCheck != null && !imageCheck.isChecked() && animageCheck != null && !animageCheck.isChecked()
                                && videoAudioCheck != null && !videoAudioCheck.isChecked() && documentsCheck != null && !documentsCheck.isChecked()
                                && textCheck != null && !textCheck.isChecked()) {
                            disabledRadio.setChecked(true);
                        } else {
                            saveSelections();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Order matters here: every view is found before any listener or restore touches it, settings
     * load before setupLoginMode reads mode, and the filter, on/off and yes/no listeners are
     * attached before the saved values are restored, so a restore that changes a checked button
     * fires them as if the user had chosen it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created per view; the save paths use it when set and build a new AppUtils when it is
        // null.
        libraryHelper = new AppUtils();
        rootView = inflater.inflate(AppLayouts.settingsFragment, container, false);
        TextView headerText = rootView.findViewById(AppIds.languageTitle);
        // Texts come from getStringOrDefault with a lookup key and a fallback, here the literal
        // "Language". The title views start hidden, and showSection passes the same strings to
        // callback.setTitle instead.
        headerText.setText(libraryHelper.getStringOrDefault("selectlanguagetitle", "Language"));
        headerText.setVisibility(View.GONE);
        sampleView = rootView.findViewById(AppIds.sampleView);

        TextView headerLogin = rootView.findViewById(AppIds.loginTitle);
        headerLogin.setText(libraryHelper.getStringOrDefault("loginsettingstitle", getResources().getString(AppStrings.loginSettingsTitle)));
        headerLogin.setVisibility(View.GONE);

        TextView headerBand = rootView.findViewById(AppIds.bandColorTitle);
        // The band color and auto download titles use the resource string alone, with no lookup
        // key.
        headerBand.setText(getResources().getString(AppStrings.bandColorTitle));
        headerBand.setVisibility(View.GONE);

        TextView headerAutoDown = rootView.findViewById(AppIds.autoDownloadTitle);
        headerAutoDown.setText(getResources().getString(AppStrings.autoDownloadTitle));
        headerAutoDown.setVisibility(View.GONE);

        TextView headerPerm = rootView.findViewById(AppIds.permissionsTitle);
        headerPerm.setText(libraryHelper.getStringOrDefault("permissionstitle", getResources().getString(AppStrings.permissionsTitle)));
        headerPerm.setVisibility(View.GONE);

        TextView headerPermissions = rootView.findViewById(AppIds.requiredPermissionsText);
        headerPermissions.setText(libraryHelper.getStringOrDefault("requiredpermissions", getResources().getString(AppStrings.requiredPermissions)));

        featuresText = rootView.findViewById(AppIds.featuresText);
        featuresText.setText(libraryHelper.getStringOrDefault("featurespermissions", getResources().getString(AppStrings.featuresPermissions)));

        TextView headerPermissionRevoke = rootView.findViewById(AppIds.revokePermissionsText);
        headerPermissionRevoke.setText(libraryHelper.getStringOrDefault("revokepermissionsmessage", getResources().getString(AppStrings.revokePermissionsMessage)));

        dayLoginRadio = rootView.findViewById(AppIds.dayLoginRadio);
        dayLoginRadio.setText(libraryHelper.getStringOrDefault("daylogintitle", getResources().getString(AppStrings.dayLoginTitle)));

        everyTimeLoginRadio = rootView.findViewById(AppIds.everyTimeLoginRadio);
        everyTimeLoginRadio.setText(libraryHelper.getStringOrDefault("logineverytimetitle", getResources().getString(AppStrings.loginEveryTimeTitle)));

        alwaysActiveRadio = rootView.findViewById(AppIds.alwaysActiveRadio);
        alwaysActiveRadio.setText(libraryHelper.getStringOrDefault("alwaysactivetitle", getResources().getString(AppStrings.alwaysActiveTitle)));

        pinAccessRadio = rootView.findViewById(AppIds.pinAccessRadio);
        pinAccessRadio.setText(libraryHelper.getStringOrDefault("pinaccesstitle", getResources().getString(AppStrings.pinAccessTitle)));

        headerContainer = rootView.findViewById(AppIds.headerContainer);

        sampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when more than one language is listed; with one language
                // or none, the click does nothing.
                if (LocaleManager.languages.size() > 1) {
                    new VersionPickerFragment().show(requireActivity().getSupportFragmentManager(), "Sample Fragment");
                }
            }
        });
        permissionsLayout = rootView.findViewById(AppIds.permissionsLayout);
        primaryListContainer = rootView.findViewById(AppIds.primaryListContainer);
        secondaryListContainer = rootView.findViewById(AppIds.secondaryListContainer);
        // Hidden at first and shown again further down only on API 23 and up, where the runtime
        // permission lists are built.
        permissionsLayout.setVisibility(View.GONE);
        menuLayout = rootView.findViewById(AppIds.menuLayout);
        detailLayout = rootView.findViewById(AppIds.detailLayout);
        languageLayout = rootView.findViewById(AppIds.languageLayout);
        loginLayout = rootView.findViewById(AppIds.loginLayout);
        bandColorLayout = rootView.findViewById(AppIds.bandColorLayout);
        autoDownloadLayout = rootView.findViewById(AppIds.autoDownloadLayout);
        generalLayout = rootView.findViewById(AppIds.generalLayout);
        languageRow = rootView.findViewById(AppIds.languageRow);
        loginRow = rootView.findViewById(AppIds.loginRow);
        // The login and band color rows start hidden in the menu, while their icons still get
        // click handlers below that open those sections.
        loginRow.setVisibility(View.GONE);
        bandColorRow = rootView.findViewById(AppIds.bandColorRow);
        bandColorRow.setVisibility(View.GONE);
        permissionsRow = rootView.findViewById(AppIds.permissionsRow);
        autoDownloadRow = rootView.findViewById(AppIds.autoDownloadRow);
        autoDownloadRow.setVisibility(View.VISIBLE);
        generalRow = rootView.findViewById(AppIds.generalRow);
        generalRow.setVisibility(View.VISIBLE);
        autoDownloadIcon = rootView.findViewById(AppIds.autoDownloadIcon);
        generalIcon = rootView.findViewById(AppIds.generalIcon);
        languageIcon = rootView.findViewById(AppIds.languageIcon);
        sampleSummary = rootView.findViewById(AppIds.sampleSummary);
        loginIcon = rootView.findViewById(AppIds.loginIcon);
        loginModeSummary = rootView.findViewById(AppIds.loginModeSummary);
        bandColorIcon = rootView.findViewById(AppIds.bandColorIcon);
        colorIcon = rootView.findViewById(AppIds.colorIcon);
        permissionsIcon = rootView.findViewById(AppIds.permissionsIcon);
        filterGroup = rootView.findViewById(AppIds.filterGroup);
        enabledRadio = rootView.findViewById(AppIds.enabledRadio);
        disabledRadio = rootView.findViewById(AppIds.disabledRadio);
        onOffGroup = rootView.findViewById(AppIds.onOffGroup);
        onRadio = rootView.findViewById(AppIds.onRadio);
        offRadio = rootView.findViewById(AppIds.offRadio);
        yesNoGroup = rootView.findViewById(AppIds.yesNoGroup);
        yesRadio = rootView.findViewById(AppIds.yesRadio);
        noRadio = rootView.findViewById(AppIds.noRadio);
        mobileDataCheck = rootView.findViewById(AppIds.mobileDataCheck);
        wifiCheck = rootView.findViewById(AppIds.wifiCheck);
        imageCheck = rootView.findViewById(AppIds.imageCheck);
        animageCheck = rootView.findViewById(AppIds.animageCheck);
        videoAudioCheck = rootView.findViewById(AppIds.videoAudioCheck);
        documentsCheck = rootView.findViewById(AppIds.documentsCheck);
        textCheck = rootView.findViewById(AppIds.textCheck);
        largeFileCheck = rootView.findViewById(AppIds.largeFileCheck);
        // Every icon and login radio starts with the default tint; showMainMenu applies the same
        // tints again on each return to the menu.
        AppUtils.tintIconByType(getContext(), generalIcon, "default");
        AppUtils.tintIconByType(getContext(), languageIcon, "default");
        AppUtils.tintIconByType(getContext(), loginIcon, "default");
        AppUtils.tintIconByType(getContext(), bandColorIcon, "default");
        AppUtils.tintIconByType(getContext(), permissionsIcon, "default");
        AppUtils.tintIconByType(getContext(), autoDownloadIcon, "default");
        AppUtils.tintRadioButton(getContext(), dayLoginRadio);
        AppUtils.tintRadioButton(getContext(), everyTimeLoginRadio);
        AppUtils.tintRadioButton(getContext(), alwaysActiveRadio);
        AppUtils.tintRadioButton(getContext(), pinAccessRadio);

        // Each section opens from both its icon and its menu row. Both handlers call the same show
        // method, which goes through showSection with a fixed section name.
        languageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguage();
            }
        });
        loginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });

        bandColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBandColor();
            }
        });

        permissionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissions();
            }
        });

        generalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeneral();
            }
        });

        autoDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoDownload();
            }
        });

        languageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguage();
            }
        });
        loginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });

        bandColorRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBandColor();
            }
        });

        permissionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissions();
            }
        });


        autoDownloadRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoDownload();
            }
        });

        generalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeneral();
            }
        });

        // Loads into the static AppUtils.settings, which every save below reads and writes again.
        // A null userId loads with an empty string. When the load returns null, mode stays 0,
        // colorIcon keeps its layout tint and none of the saved controls is restored.
        AppUtils.settings = libraryHelper.loadSettings(getContext(), userId == null ? "" : userId);
        if (AppUtils.settings != null) {
            mode = AppUtils.settings.getMode();
            // The stored profile colors tint colorIcon through tintView; without a profile the
            // icon keeps the tint from the layout.
            Dimensions settingsColors = AppUtils.settings.getProfile();
            if (settingsColors != null) {
                tintView(settingsColors, colorIcon);
            }
        }

        // Runs after mode is read, so the checked login radio matches the loaded settings.
        setupLoginMode();
        // setupLists builds the switch adapters that call onPermissionToggle and
        // onSecondaryToggle, so those callbacks only come from adapters built on API 23 and up,
        // matching their @TargetApi(23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsLayout.setVisibility(View.VISIBLE);
            setupLists();
        }

        // Fills sampleView and sampleSummary with the current language name before the screen
        // appears.
        updateSampleText();
        // The screen opens on the menu, with the detail container hidden until a row or icon calls
        // showSection.
        detailLayout.setVisibility(View.GONE);
        filterGroup.setOnCheckedChangeListener(filterListener);
        onOffGroup.setOnCheckedChangeListener(onOffListener);
        yesNoGroup.setOnCheckedChangeListener(yesNoListener);

        mobileDataCheck.setOnClickListener(mobileDataListener);
        wifiCheck.setOnClickListener(wifiListener);
        imageCheck.setOnClickListener(imageListener);
        animageCheck.setOnClickListener(animageListener);
        videoAudioCheck.setOnClickListener(videoAudioListener);
        documentsCheck.setOnClickListener(documentsListener);
        textCheck.setOnClickListener(textListener);
        largeFileCheck.setOnClickListener(largeFileListener);
        // With a null saved type list, setSelectedTypes checks enabled, the check boxes show all
        // unchecked and saveSelections queues an empty list; with an empty saved list it checks
        // disabled, and the boxes are unchecked and hidden. The on/off and yes/no pairs are
        // restored the same way from their saved values.
        if (AppUtils.settings != null) {
            setSelectedTypes(AppUtils.settings.getSavedEmails());
            setOnOffList(AppUtils.settings.getSavedPins());
            setYesNo(AppUtils.settings.isRemember());
        }
        return rootView;
    }
    /**
     * Only the first result is read, since each toggle asks for one permission. An empty results
     * array counts as denied and turns the switch off. Both request codes update the same stored
     * switch, the one saved by the latest toggle.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == firstCode) {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted
                        setPermissionSwitch(true);
                    } else {
                        // Permission Denied
                        setPermissionSwitch(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else if (requestCode == secondCode) {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted
                        setPermissionSwitch(true);
                    } else {
                        // Permission Denied
                        setPermissionSwitch(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Wraps createHeaderView and also catches any Exception it lets through, returning null then.
     * showHeaderBanner is the caller and gets null on any failure.
     */
    public View createBannerView(ArrayList<Integer> ids, String colorType, int theme) {
        View view = null;
        try {
            view = createHeaderView(ids, colorType, theme);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
    @Override
    @TargetApi(23)
    public void onPermissionToggle(String value, final Switch switchView) {
        // If the permission is missing, it asks for it and stores the switch so the result can set
        // it; the switch itself is not changed here. If it is already granted, the switch is
        // checked at once.
        if (requireActivity().checkSelfPermission(value)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{value},firstCode);
            permissionSwitch = switchView;
        } else {
            switchView.setChecked(true);
        }
    }

    @Override
    @TargetApi(23)
    public void onSecondaryToggle(String value, final Switch switchView) {
        // Same flow as onPermissionToggle, using secondCode for the request.
        if (requireActivity().checkSelfPermission(value)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{value},secondCode);
            permissionSwitch = switchView;
        } else {
            switchView.setChecked(true);
        }
    }

    /**
     * Does nothing while no request has been made. The stored switch is kept after a result, so a
     * later result with either code updates the same switch again.
     */
    public void setPermissionSwitch(boolean on) {
        try {
            if (permissionSwitch != null) {
                permissionSwitch.setChecked(on);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int leftColor, int rightColor, String systemId) {
        try {
            // Only picks tagged "header" are handled; other ids are ignored. The host is told
            // first, then the icon is tinted and the colors are saved. A null systemId throws
            // here, the exception is caught and printed, and nothing changes.
            if (systemId.contentEquals("header")) {
                Dimensions settingsColors = AppUtils.createThemeColors(getContext(), leftColor, rightColor);
                if (callback != null) {
                    callback.setHeaderChanged(settingsColors);
                }
                tintView(settingsColors, colorIcon);
                saveHeader(settingsColors);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public void setCallback(SettingsFragment.SettingsCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a color grid whose picks come back to onItemSelected on this fragment. Only
     * IndexOutOfBoundsException is caught here, returning null; other failures go up to
     * createBannerView.
     */
    public View createHeaderView(ArrayList<Integer> ids, String colorType, int theme) {
        View view = null;
        try {
            ImageGridController controller = new ImageGridController(requireActivity(), getContext(), ids, colorType, theme);
            controller.setListener(this);
            view = controller.createView();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return view;
    }
    /**
     * Writes on the calling thread, not through settingsWriter as the on/off, type and yes/no
     * saves do. Nothing is stored while AppUtils.settings or AppUtils.userId is null, not even in
     * memory.
     */
    private void saveHeader(final Dimensions settingsColors) {
        try {
            if (AppUtils.settings != null) {
                if (AppUtils.userId != null) {
                    // The profile is set on the shared settings before the write, so the file gets
                    // the new colors along with every other field the object holds.
                    AppUtils.settings.setProfile(settingsColors);
                    if (libraryHelper != null) {
                        libraryHelper.saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                    } else {
                        new AppUtils().saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setupLists() {
        String[] primaryPermissions = LoginController.permissions;
        primaryAdapter = new PermissionSwitchAdapter(requireActivity(), primaryPermissions, LoginController.permissionNames, this);

        // Clearing first lets setupLists run again without stacking duplicate rows.
        primaryListContainer.removeAllViews();
        LinearLayout.LayoutParams params;
        View item;
        // Runs from the last index down to 0, so the last permission in the array ends up at the
        // top of the list. Each item view is built fresh, with no view to reuse and no parent, and
        // stretched to the container width.
        for (int i = primaryPermissions.length - 1; i >= 0; i--) {
            item = primaryAdapter.getView(i, null, null);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            primaryListContainer.addView(item, params);
        }
        String[] secondaryPermissions = LoginController.emptyArray;
        secondaryAdapter = new SecondarySwitchAdapter(requireActivity(), secondaryPermissions, LoginController.noStrings, this);

        secondaryListContainer.removeAllViews();
        for (int i = secondaryPermissions.length - 1; i >= 0; i--) {
            item = secondaryAdapter.getView(i, null, null);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            secondaryListContainer.addView(item, params);
        }
        // featuresText shows only when the secondary permission array has entries, since that
        // array feeds the second list.
        if (LoginController.emptyArray.length > 0) {
            featuresText.setVisibility(View.VISIBLE);
        } else {
            featuresText.setVisibility(View.GONE);
        }
    }

   /**
    * Returns to the menu; it does the same as showMainMenu.
    */
   public void hideDetailLayout() {
        showMainMenu();
   }

   /**
    * Resets the icon and login radio tints, swaps the detail container for the menu and sends the
    * settings title to the host. The inner sections keep their visibility, and showSection sets
    * all six again on the next open.
    */
   public void showMainMenu() {
        try {
            AppUtils.tintIconByType(getContext(), generalIcon, "default");
            AppUtils.tintIconByType(getContext(), languageIcon, "default");
            AppUtils.tintIconByType(getContext(), loginIcon, "default");
            AppUtils.tintIconByType(getContext(), bandColorIcon, "default");
            AppUtils.tintIconByType(getContext(), permissionsIcon, "default");
            AppUtils.tintRadioButton(getContext(), dayLoginRadio);
            AppUtils.tintRadioButton(getContext(), everyTimeLoginRadio);
            AppUtils.tintRadioButton(getContext(), alwaysActiveRadio);
            AppUtils.tintRadioButton(getContext(), pinAccessRadio);

            if (detailLayout != null)
                detailLayout.setVisibility(View.GONE);
            if (menuLayout != null)
                menuLayout.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.setTitle(getResources().getString(AppStrings.settingsTitle));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the menu and shows detailLayout, then makes exactly one of the six inner layouts
     * visible and passes its title to the host. A name outside the six cases still swaps to the
     * detail container but leaves the inner layouts as they were.
     */
    private void showSection(String sectionName) {
        try {
            if (menuLayout != null)
                menuLayout.setVisibility(View.GONE);
            if (detailLayout != null)
                detailLayout.setVisibility(View.VISIBLE);
            switch (sectionName) {
                case "login":
                    permissionsLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    bandColorLayout.setVisibility(View.GONE);
                    autoDownloadLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.setTitle(libraryHelper.getStringOrDefault("loginsettingstitle", getResources().getString(AppStrings.loginSettingsTitle)));
                    }
                    break;
                case "bandcolor":
                    permissionsLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    autoDownloadLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.GONE);
                    bandColorLayout.setVisibility(View.VISIBLE);
                    // The color grid is rebuilt each time this section opens, seeded with the
                    // saved left color.
                    showHeaderBanner();
                    if (callback != null) {
                        callback.setTitle(getResources().getString(AppStrings.bandColorTitle));
                    }
                    break;
                case "permissions":
                    permissionsLayout.setVisibility(View.VISIBLE);
                    languageLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    bandColorLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.GONE);
                    autoDownloadLayout.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.setTitle(libraryHelper.getStringOrDefault("permissionstitle", getResources().getString(AppStrings.permissionsTitle)));
                    }
                    break;
                case "autodownload":
                    autoDownloadLayout.setVisibility(View.VISIBLE);
                    permissionsLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    bandColorLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.setTitle(getResources().getString(AppStrings.autoDownloadTitle));
                    }
                    break;
                case "language":
                    permissionsLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    bandColorLayout.setVisibility(View.GONE);
                    autoDownloadLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.setTitle(libraryHelper.getStringOrDefault("selectlanguagetitle", "Language"));
                    }
                    break;
                case "general":
                    permissionsLayout.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    bandColorLayout.setVisibility(View.GONE);
                    autoDownloadLayout.setVisibility(View.GONE);
                    generalLayout.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.setTitle(libraryHelper.getStringOrDefault("selectgeneraltitle", "General"));
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Unchecks and hides every box, then saveSelections clears selectedTypes because disabled is
     * checked, so an empty list is queued for writing.
     */
    private void hideCheckBoxes() {
        setCheckBoxes(false, selectedTypes);
        saveSelections();
    }
    /**
     * Shows the boxes checked from the saved names, then saveSelections rebuilds the list from
     * those boxes and queues it.
     */
    private void showCheckBoxes() {
        setCheckBoxes(true, selectedTypes);
        saveSelections();
    }
    /**
     * With checked true and a non-empty list, each box is shown and checked from the names in the
     * list; some boxes stand for several names, so videoAudioCheck is checked by Video or Audio,
     * and textCheck by any of Text, Others, Unknown, HTML or Drawings. For example, ["Image",
     * "HTML"] checks imageCheck and textCheck only. With checked true and a null or empty list,
     * every box is shown unchecked; with checked false, every box is unchecked and hidden.
     */
    private void setCheckBoxes(boolean checked, ArrayList<String> selectedItems) {
        try {
            if (checked) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    if (mobileDataCheck != null) {
                        mobileDataCheck.setVisibility(View.VISIBLE);
                        mobileDataCheck.setChecked(containsType(selectedItems, "MobileData"));
                    }
                    if (wifiCheck != null) {
                        wifiCheck.setVisibility(View.VISIBLE);
                        wifiCheck.setChecked(containsType(selectedItems, "WiFi"));
                    }
                    if (imageCheck != null) {
                        imageCheck.setVisibility(View.VISIBLE);
                        imageCheck.setChecked(containsType(selectedItems, "Image"));
                    }
                    if (animageCheck != null) {
                        animageCheck.setVisibility(View.VISIBLE);
                        animageCheck.setChecked(containsType(selectedItems, "Animage"));
                    }
                    if (videoAudioCheck != null) {
                        videoAudioCheck.setVisibility(View.VISIBLE);
                        videoAudioCheck.setChecked(containsType(selectedItems, "Video") || containsType(selectedItems, "Audio"));
                    }
                    if (documentsCheck != null) {
                        documentsCheck.setVisibility(View.VISIBLE);
                        documentsCheck.setChecked(containsType(selectedItems, "Documents"));
                    }
                    if (textCheck != null) {
                        textCheck.setVisibility(View.VISIBLE);
                        textCheck.setChecked(containsType(selectedItems, "Text") ||
                                containsType(selectedItems, "Others") ||
                                containsType(selectedItems, "Unknown") ||
                                containsType(selectedItems, "HTML") ||
                                containsType(selectedItems, "Drawings"));
                    }
                    if (largeFileCheck != null) {
                        largeFileCheck.setVisibility(View.VISIBLE);
                        largeFileCheck.setChecked(containsType(selectedItems, "LargeFile"));
                    }
                } else {
                    if (mobileDataCheck != null) {
                        mobileDataCheck.setChecked(checked);
                        mobileDataCheck.setVisibility(View.VISIBLE);
                    }
                    if (wifiCheck != null) {
                        wifiCheck.setChecked(checked);
                        wifiCheck.setVisibility(View.VISIBLE);
                    }
                    if (imageCheck != null) {
                        imageCheck.setChecked(checked);
                        imageCheck.setVisibility(View.VISIBLE);
                    }
                    if (animageCheck != null) {
                        animageCheck.setChecked(checked);
                        animageCheck.setVisibility(View.VISIBLE);
                    }
                    if (videoAudioCheck != null) {
                        videoAudioCheck.setChecked(checked);
                        videoAudioCheck.setVisibility(View.VISIBLE);
                    }
                    if (documentsCheck != null) {
                        documentsCheck.setChecked(checked);
                        documentsCheck.setVisibility(View.VISIBLE);
                    }
                    if (textCheck != null) {
                        textCheck.setChecked(checked);
                        textCheck.setVisibility(View.VISIBLE);
                    }
                    if (largeFileCheck != null) {
                        largeFileCheck.setChecked(checked);
                        largeFileCheck.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                if (mobileDataCheck != null) {
                    mobileDataCheck.setChecked(checked);
                    mobileDataCheck.setVisibility(View.GONE);
                }
                if (wifiCheck != null) {
                    wifiCheck.setChecked(checked);
                    wifiCheck.setVisibility(View.GONE);
                }
                if (imageCheck != null) {
                    imageCheck.setChecked(checked);
                    imageCheck.setVisibility(View.GONE);
                }
                if (animageCheck != null) {
                    animageCheck.setChecked(checked);
                    animageCheck.setVisibility(View.GONE);
                }
                if (videoAudioCheck != null) {
                    videoAudioCheck.setChecked(checked);
                    videoAudioCheck.setVisibility(View.GONE);
                }
                if (documentsCheck != null) {
                    documentsCheck.setChecked(checked);
                    documentsCheck.setVisibility(View.GONE);
                }
                if (textCheck != null) {
                    textCheck.setChecked(checked);
                    textCheck.setVisibility(View.GONE);
                }
                if (largeFileCheck != null) {
                    largeFileCheck.setChecked(checked);
                    largeFileCheck.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exact, case sensitive match through ArrayList.contains. A null list, a null type or a type
     * that is blank after trimming gives false.
     */
    private boolean containsType(ArrayList<String> selectedItems, String type) {
        boolean contains = false;
        if (selectedItems != null && type != null && type.trim().length() > 0) {
            contains = selectedItems.contains(type);
        }
        return contains;
    }
    /**
     * Sets the flag before checking a button. Checking fires yesNoListener when the checked button
     * changes, which rereads the buttons and queues saveYesNo with the same value.
     */
    private void setYesNo(boolean enable) {
        try {
            enabled = enable;
            if (enabled) {
                yesRadio.setChecked(true);
            } else {
                noRadio.setChecked(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A null or non-empty list checks On and an empty list checks Off. The list object itself
     * becomes selectedOptions. If this changes the checked button, onOffListener runs and queues a
     * save of that list.
     */
    private void setOnOffList(ArrayList<String> selectedItems) {
        try {
            selectedOptions = selectedItems;
            if (selectedItems == null) {
                onRadio.setChecked(true);
            } else {
                if (selectedItems.size() > 0) {
                    onRadio.setChecked(true);
                } else {
                    offRadio.setChecked(true);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A null or non-empty list checks enabled and an empty list checks disabled. The list object
     * itself becomes selectedTypes, and if the checked button changes, filterListener redraws the
     * boxes from it and queues a save.
     */
    private void setSelectedTypes(ArrayList<String> selectedItems) {
        try {
            selectedTypes = selectedItems;
            if (selectedItems == null) {
                enabledRadio.setChecked(true);
            } else {
                if (selectedItems.size() > 0) {
                    enabledRadio.setChecked(true);
                } else {
                    disabledRadio.setChecked(true);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * On adds the single entry "On" when it is missing and leaves any other entries in place; Off
     * empties the list. For example, a loaded [] switched to On becomes ["On"], and back to Off
     * becomes []. The save is queued in every case, even when neither button is checked.
     */
    private void onOnOffChanged() {
        try {
            if (selectedOptions == null) {
                selectedOptions = new ArrayList<>();
            }
            if (onRadio.isChecked()) {
                if(!selectedOptions.contains("On")){
                    selectedOptions.add("On");
                }
            } else if (offRadio.isChecked()) {
                selectedOptions.clear();
            }
            saveOnOff();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * enabled is left as it was when neither button is checked, and the write is queued either
     * way.
     */
    private void onYesNoChanged() {
        try {
            if (yesRadio.isChecked()) {
                enabled = true;
            } else if (noRadio.isChecked()) {
                enabled = false;
            }
            saveYesNo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds selectedTypes from the boxes only while enabled is checked: each checked box adds
     * its names if missing, and each unchecked box removes them if present. Checking disabled
     * clears the list, and with neither checked the list is left alone. A copy is queued to be
     * written in all three cases. Names that no box stands for stay in the list while enabled is
     * checked.
     */
    private void saveSelections() {
        try {
            if (selectedTypes == null) {
                selectedTypes = new ArrayList<>();
            }

            if (enabledRadio.isChecked()) {
                if (mobileDataCheck != null) {
                    if (mobileDataCheck.isChecked() && !selectedTypes.contains("MobileData")) {
                        selectedTypes.add("MobileData");
                    } else if (!mobileDataCheck.isChecked() && selectedTypes.contains("MobileData")) {
                        selectedTypes.remove("MobileData");
                    }
                }
                if (wifiCheck != null) {
                    if (wifiCheck.isChecked() && !selectedTypes.contains("WiFi")) {
                        selectedTypes.add("WiFi");
                    } else if (!wifiCheck.isChecked() && selectedTypes.contains("WiFi")) {
                        selectedTypes.remove("WiFi");
                    }
                }
                if (imageCheck != null) {
                    if (imageCheck.isChecked() && !selectedTypes.contains("Image")) {
                        selectedTypes.add("Image");
                    } else if (!imageCheck.isChecked() && selectedTypes.contains("Image")) {
                        selectedTypes.remove("Image");
                    }
                }
                if (animageCheck != null) {
                    if (animageCheck.isChecked() && !selectedTypes.contains("Animage")) {
                        selectedTypes.add("Animage");
                    } else if (!animageCheck.isChecked() && selectedTypes.contains("Animage")) {
                        selectedTypes.remove("Animage");
                    }
                }
                if (videoAudioCheck != null) {
                    // One box stands for two names: checking it adds both Video and Audio, and
                    // unchecking removes both. So a saved ["Video"] shows the box checked, and the
                    // next save adds Audio.
                    if (videoAudioCheck.isChecked() && !selectedTypes.contains("Video")) {
                        selectedTypes.add("Video");
                    } else if (!videoAudioCheck.isChecked() && selectedTypes.contains("Video")) {
                        selectedTypes.remove("Video");
                    }
                    if (videoAudioCheck.isChecked() && !selectedTypes.contains("Audio")) {
                        selectedTypes.add("Audio");
                    } else if (!videoAudioCheck.isChecked() && selectedTypes.contains("Audio")) {
                        selectedTypes.remove("Audio");
                    }
                }
                if (documentsCheck != null) {
                    if (documentsCheck.isChecked() && !selectedTypes.contains("Documents")) {
                        selectedTypes.add("Documents");
                    } else if (!documentsCheck.isChecked() && selectedTypes.contains("Documents")) {
                        selectedTypes.remove("Documents");
                    }
                }
                if (textCheck != null) {
                    // Five names share textCheck: Text, Others, Unknown, HTML and Drawings are
                    // added or removed together, matching the any-of test in setCheckBoxes.
                    if (textCheck.isChecked() && !selectedTypes.contains("Text")) {
                        selectedTypes.add("Text");
                    } else if (!textCheck.isChecked() && selectedTypes.contains("Text")) {
                        selectedTypes.remove("Text");
                    }
                    if (textCheck.isChecked() && !selectedTypes.contains("Others")) {
                        selectedTypes.add("Others");
                    } else if (!textCheck.isChecked() && selectedTypes.contains("Others")) {
                        selectedTypes.remove("Others");
                    }
                    if (textCheck.isChecked() && !selectedTypes.contains("Unknown")) {
                        selectedTypes.add("Unknown");
                    } else if (!textCheck.isChecked() && selectedTypes.contains("Unknown")) {
                        selectedTypes.remove("Unknown");
                    }
                    if (textCheck.isChecked() && !selectedTypes.contains("HTML")) {
                        selectedTypes.add("HTML");
                    } else if (!textCheck.isChecked() && selectedTypes.contains("HTML")) {
                        selectedTypes.remove("HTML");
                    }
                    if (textCheck.isChecked() && !selectedTypes.contains("Drawings")) {
                        selectedTypes.add("Drawings");
                    } else if (!textCheck.isChecked() && selectedTypes.contains("Drawings")) {
                        selectedTypes.remove("Drawings");
                    }
                }
                if (largeFileCheck != null) {
                    if (largeFileCheck.isChecked() && !selectedTypes.contains("LargeFile")) {
                        selectedTypes.add("LargeFile");
                    } else if (!largeFileCheck.isChecked() && selectedTypes.contains("LargeFile")) {
                        selectedTypes.remove("LargeFile");
                    }
                }

            } else if (disabledRadio.isChecked())
                selectedTypes.clear();

            saveTypes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the radio for mode before the listener is attached, so restoring the saved mode does
     * not call the host. Any mode other than 0 to 3 leaves the group as the layout set it and the
     * summary unchanged.
     */
    private void setupLoginMode() {
        try {
            loginModeGroup = rootView.findViewById(AppIds.loginModeGroup);
            if (mode == 0) {
                loginModeGroup.check(AppIds.dayLoginRadio);
                if (loginModeSummary != null)
                    loginModeSummary.setText(libraryHelper.getStringOrDefault("daylogintitle", getResources().getString(AppStrings.dayLoginTitle)));
            } else if (mode == 1) {
                loginModeGroup.check(AppIds.everyTimeLoginRadio);
                if (loginModeSummary != null)
                    loginModeSummary.setText(libraryHelper.getStringOrDefault("logineverytimetitle", getResources().getString(AppStrings.loginEveryTimeTitle)));
            } else if (mode == 2) {
                loginModeGroup.check(AppIds.alwaysActiveRadio);
                if (loginModeSummary != null)
                    loginModeSummary.setText(libraryHelper.getStringOrDefault("alwaysactivetitle", getResources().getString(AppStrings.alwaysActiveTitle)));
            } else if (mode == 3) {
                loginModeGroup.check(AppIds.pinAccessRadio);
                if (loginModeSummary != null)
                    loginModeSummary.setText(libraryHelper.getStringOrDefault("pinaccesstitle", getResources().getString(AppStrings.pinAccessTitle)));
            }
            // On each later change, the summary text follows the checked button and the host gets
            // that button's view; mode itself is not written here. The host call sits inside the
            // summary null check, so it is skipped when loginModeSummary is missing.
            loginModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (loginModeSummary != null) {
                            if (checkedId == AppIds.dayLoginRadio) {
                                loginModeSummary.setText(libraryHelper.getStringOrDefault("daylogintitle", getResources().getString(AppStrings.dayLoginTitle)));
                            } else if (checkedId == AppIds.everyTimeLoginRadio) {
                                loginModeSummary.setText(libraryHelper.getStringOrDefault("logineverytimetitle", getResources().getString(AppStrings.loginEveryTimeTitle)));
                            } else if (checkedId == AppIds.alwaysActiveRadio) {
                                loginModeSummary.setText(libraryHelper.getStringOrDefault("alwaysactivetitle", getResources().getString(AppStrings.alwaysActiveTitle)));
                            } else if (checkedId == AppIds.pinAccessRadio) {
                                loginModeSummary.setText(libraryHelper.getStringOrDefault("pinaccesstitle", getResources().getString(AppStrings.pinAccessTitle)));
                            }
                            if (callback != null) {
                                callback.onRadioButtonClicked(rootView.findViewById(checkedId));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call queues a write of the whole settings object on settingsWriter, so writes from quick
     * repeated changes run one after another in order. The writer gets a copy of the list taken
     * when the change was made, so a later change never reaches a list that it is writing.
     * getContext() is read when the write runs, not when the change was made.
     */
    private synchronized void saveOnOff() {
        try {
            final ArrayList<String> options = new ArrayList<>(selectedOptions);
            settingsWriter.execute(new Runnable() {
                @Override
                public void run() {
                    // Nothing is written while AppUtils.settings is null. While AppUtils.userId is
                    // null, the new list is set on the settings in memory but not written to the
                    // file.
                    if (AppUtils.settings != null) {
                        AppUtils.settings.setSavedPins(options);
                        if (AppUtils.userId != null) {
                            if (libraryHelper != null) {
                                libraryHelper.saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            } else {
                                new AppUtils().saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same pattern as saveOnOff for selectedTypes, stored through setSavedEmails. Its only caller,
     * saveSelections, creates selectedTypes first, so the copy is never taken from null. The copy
     * lets saveSelections keep editing its list while a write of an earlier state is still queued.
     */
    private synchronized void saveTypes() {
        try {
            final ArrayList<String> types = new ArrayList<>(selectedTypes);
            settingsWriter.execute(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.settings != null) {
                        AppUtils.settings.setSavedEmails(types);
                        if (AppUtils.userId != null) {
                            if (libraryHelper != null) {
                                libraryHelper.saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            } else {
                                new AppUtils().saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as saveOnOff. It writes enabled as it stands when the write runs.
     */
    private synchronized void saveYesNo() {
        try {
            // The flag is not copied here: the queued write reads enabled on the writer thread
            // while later changes set it on the UI thread.
            settingsWriter.execute(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.settings != null) {
                        AppUtils.settings.setRemember(enabled);
                        if (AppUtils.userId != null) {
                            if (libraryHelper != null) {
                                libraryHelper.saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            } else {
                                new AppUtils().saveSettingsToFile(getContext(), AppUtils.userId, AppUtils.settings);
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tints the view's background with the left value of the pair, which ContextCompat.getColor
     * reads as a color resource id; null colors fall back to DefaultColors.header. A null view is
     * skipped, and a failed lookup is caught and printed.
     */
    private void tintView(Dimensions settingsColors, ImageView imageView) {
        if (imageView != null) {
            try {
                int sample = DefaultColors.header;
                if (settingsColors != null) {
                    sample = settingsColors.getLeft();
                }
                imageView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), sample)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With no current language, it shows the first language flagged as default; otherwise, the
     * first whose code equals currentLanguage. If nothing matches, both texts keep what they had.
     */
    public void updateSampleText() {
        try {
            if (LocaleManager.currentLanguage == null) {
                for (int i = 0; i < LocaleManager.languages.size(); i++) {
                    if (LocaleManager.languages.get(i).isDefault()) {
                        String name = LocaleManager.languages.get(i).getName();
                        sampleView.setText(name);
                        sampleSummary.setText(name);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < LocaleManager.languages.size(); i++) {
                    if (LocaleManager.languages.get(i).getCode().equals(LocaleManager.currentLanguage)) {
                        String name = LocaleManager.languages.get(i).getName();
                        sampleView.setText(name);
                        sampleSummary.setText(name);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each show method passes one fixed name to showSection, so the icon and the row handler for a
     * section share one entry point.
     */
    private void showBandColor() {
        showSection("bandcolor");
    }

    private void showAutoDownload() {
        showSection("autodownload");
    }

    private void showLanguage() {
        showSection("language");
    }

    private void showLogin() {
        showSection("login");
    }

    private void showPermissions() {
        showSection("permissions");
    }

    private void showGeneral() {
        showSection("general");
    }

    private void showHeaderBanner() {
        // leftColor stays 0 when there are no settings or no profile, and is passed to the grid as
        // its theme argument.
        int leftColor = 0;
        LoginState settings = AppUtils.settings;
        if (settings != null) {
            Dimensions settingsColors = settings.getProfile();
            if (settingsColors != null) {
                leftColor = settingsColors.getLeft();
            }
            if (leftColor == 0) {
                leftColor = 0;
            }
        }
        try {
            // A null view from createBannerView makes addView below throw; the catch prints it,
            // and the container is left empty but visible.
            View view = createBannerView(AppUtils.getResourceIds(getContext(), HeaderKeys.colors), "header", leftColor);
            // The container is emptied before the new grid is added, so reopening the section
            // replaces the grid instead of stacking another one.
            headerContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, since LayoutParams margin fields take pixel values.
            params.leftMargin = 2;
            params.rightMargin = 2;
            headerContainer.setVisibility(View.VISIBLE);
            headerContainer.addView(view, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
