/*
 * Shows one meeting's details, either as a full card with name, host, id, password, date and
 * description or as a compact row with avatar, title and message, and reports join taps to a
 * JoinListener. Callers set the fields through setData and optionally attachPresenter, then call
 * createView, which inflates the layout once, binds views and click handlers, and runs applyState.
 * With a presenter attached, applyState registers this object as the session's StatusListener and
 * asks it to fetch meeting info. onResult then parses the JSON reply, stores the fields and
 * refreshes the views on the UI thread. Without a presenter, the values given to setData are shown
 * directly.
 */
package app.meeting.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.meeting.DrawableIds;
import app.chat.LayoutIds;
import app.chat.MeetingSession;
import app.chat.PanelColorIds;
import app.chat.StringIds;
import app.chat.ViewIds;

import app.network.DataUtils;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingDetailView implements MeetingSession.StatusListener {

    JoinListener listener = null;
    TextView statusText, meetingNameText, labelText, hostText, hostLabel, meetingIdText, passwordLabel, passwordText, dateLabel, dateText, descriptionLabel, descriptionText;
    Context context;
    Activity activity;
    ImageView copyButton;
    LinearLayout detailsLayout;
    View rootView;
    RelativeLayout fullLayout,callLayout;
    ProgressBar progressBar;
    ImageView joinIcon;
    MeetingSession presenter;
    private Dialog dialog;
    CircleImageView avatarImage;
    TextView titleText;
    TextView messageText;
    ImageView actionImage;
    TextView actionText;
    /**
     * Chooses between the compact row and the full card. It is read when the views are bound, so
     * it must be set before createView.
     */
    boolean compact=false;
    FileItem media = null;
    String meetingName = "";
    String password = "";
    String hostName = "";
    String description = "";
    String number = "";
    String extraInfo = "";
    String layoutType = "";
    boolean isActive = false;
    String date = "", time = "", duration = "", extraText = "";
    /**
     * When true in full mode, updateDetails hides every detail row except the meeting name, and
     * setContentVisible keeps the copy button hidden.
     */
    boolean hideDetails = false;

    /**
     * Chooses between the fetch path and the static path in applyState. setData resets it to
     * false, so attachPresenter has to be called after setData for the fetch to happen.
     */
    boolean presenterAttached = false;
    boolean isEnded = false;
    boolean showDate = false;

    /**
     * Starts at construction time, so a join tap within the first second after the object is built
     * is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;

    /**
     * Only stores its arguments. No view exists until createView is called.
     */
    public MeetingDetailView(final Activity activity, final Context context, final JoinListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;

    }

    private void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the compact action image and the full-mode join icon. It forwards a tap only when
     * the debounce allows it and a listener is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isClickAllowed()) {
                    if (listener != null) {
                        listener.onJoinClicked();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Allows a tap only if at least clickIntervalMs has passed since the last allowed tap, and
     * only allowed taps move lastClickTime. For example, with the last allowed tap at 0 ms, a tap
     * at 600 ms is rejected and the window does not move, and a tap at 1000 ms is accepted because
     * 1000 - 0 is not below 1000.
     */
    private boolean isClickAllowed() {
        long currentTimeMs = System.currentTimeMillis();
        if (currentTimeMs - lastClickTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentTimeMs;
        return true;
    }

    /**
     * Looks up every child view from the inflated root for both layouts. It then shows only the
     * one layout that matches compact, so later methods only touch the views of the active mode.
     */
    private void bindViews() {
        try {
            fullLayout = rootView.findViewById(ViewIds.fullLayout);
            callLayout = rootView.findViewById(ViewIds.callLayout);
            progressBar = rootView.findViewById(ViewIds.progressBar);
            progressBar.setIndeterminate(true);
            // Tints the spinner with the panel color. SRC_IN keeps the drawable's shape and
            // replaces its pixels with that color.
            progressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(context, PanelColorIds.panelColorIdSecond), PorterDuff.Mode.SRC_IN);
            actionText = rootView.findViewById(ViewIds.actionText);
            joinIcon = rootView.findViewById(ViewIds.joinIcon);
            statusText = rootView.findViewById(ViewIds.statusText);
            copyButton = rootView.findViewById(ViewIds.copyButton);
            detailsLayout = rootView.findViewById(ViewIds.detailsLayout);
            meetingNameText = rootView.findViewById(ViewIds.meetingNameText);
            labelText = rootView.findViewById(ViewIds.labelText);
            hostText = rootView.findViewById(ViewIds.hostText);
            hostLabel = rootView.findViewById(ViewIds.hostLabel);
            meetingIdText = rootView.findViewById(ViewIds.meetingIdText);
            passwordLabel = rootView.findViewById(ViewIds.passwordLabel);
            passwordText = rootView.findViewById(ViewIds.passwordText);
            dateLabel = rootView.findViewById(ViewIds.dateLabel);
            dateText = rootView.findViewById(ViewIds.dateText);
            descriptionLabel = rootView.findViewById(ViewIds.descriptionLabel);
            descriptionText = rootView.findViewById(ViewIds.descriptionText);
            avatarImage = rootView.findViewById(ViewIds.avatarImage);
            titleText = rootView.findViewById(ViewIds.titleText);
            messageText = rootView.findViewById(ViewIds.messageText);
            actionImage = rootView.findViewById(ViewIds.actionImage);
            // If compact mode is true, hide the full layout and show the call layout
            if (compact) {
                fullLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.VISIBLE);
            } else {
                // Otherwise, hide the call layout and show the full layout
                callLayout.setVisibility(View.GONE);
                fullLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires only the controls of the active layout. In compact mode the action image joins; in
     * full mode the copy button copies details and the join icon joins.
     */
    private void bindActions() {
        try {
            if (compact) {
                // Attach click listener to the action image for compact mode
                actionImage.setOnClickListener(clickListener);
            } else {
                // Copy button click listener for full mode
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The text is built from what the TextViews show, not from the fields.
                            // For example, name "Standup", id "123" and no password give "Meeting
                            // name: Standup\n\nMeeting id: 123"; the password block is added only
                            // when the password text is non-empty.
                            String text = "Meeting name: " + meetingNameText.getText().toString() + "\n\nMeeting id: " + meetingIdText.getText().toString();
                            String pass = passwordText.getText().toString();
                            if (pass.length() > 0) {
                                text += "\n\nPassword: " + pass;
                            }
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
                            clipboard.setPrimaryClip(clip);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Attach click listener to the joinIcon in full mode
                joinIcon.setOnClickListener(clickListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog with a transparent background and no dim behind it, tied to
     * the current activity.
     */
    private void createDialog() {
        try {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without media, it sets the default avatar at once. With media, decoding waits until the view
     * is laid out, so the bitmap can be scaled to the view's real size.
     */
    private void loadAvatar() {
        try {
            if (media != null) {
                // Posting puts the decode after layout. Before layout, getWidth and getHeight can
                // still be 0.
                avatarImage.post(new Runnable() {
                    @Override
                    public void run() {
                        android.graphics.Bitmap bmp = null;
                        try {
                            int width = avatarImage.getWidth(), height = avatarImage.getHeight();
                            // Only file paths and URIs are decoded. Any other source type, an
                            // empty path, or a decode that returns null leaves bmp null and falls
                            // back to the default avatar.
                            if (media.getType() == FileSourceType.filepath) {
                                String path = media.getPath();
                                if (path != null && path.length() > 0) {
                                    bmp = FileUtils.decodeScaledBitmap(activity, path, null, 0, width, height);
                                }
                            } else if (media.getType() == FileSourceType.fileUri) {
                                android.net.Uri uri = android.net.Uri.parse(media.getUri());
                                if (uri != null) {
                                    bmp = FileUtils.decodeScaledBitmap(activity, null, uri, 0, width, height);
                                }
                            }
                            if (bmp != null) {
                                avatarImage.setImageBitmap(bmp);
                            } else {
                                avatarImage.setImageResource(DrawableIds.defaultAvatar);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                avatarImage.setImageResource(DrawableIds.defaultAvatar);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(String meetingInfo, String accessKey, String password, String otp) {
        try {
            JSONObject obj = new JSONObject(meetingInfo);
            meetingName = obj.optString("name");
            description = obj.optString("description");
            JSONArray list = obj.optJSONArray("list");
            // Cleared first so that a reply without a host entry shows an empty host instead of a
            // stale one. Only the first list item whose type is "host" is used.
            hostName = "";
            if (list != null) {
                for (int index = 0; index < list.length(); index++) {
                    JSONObject item = list.optJSONObject(index);
                    if (item != null && item.optString("type").equals("host")) {
                        hostName = item.optString("name");
                        break;
                    }
                }
            }
            number = obj.optString("number");
            // The password comes from the callback argument, not from the JSON body.
            this.password = password;
            date = obj.optString("date");
            // optString turns a JSON null into the text "null". Date, time and duration map it
            // back to empty so the date line is not filled with that word.
            if (date.equals("null")) {
                date = "";
            }
            time = obj.optString("time");
            if (time.equals("null")) {
                time = "";
            }
            duration = obj.optString("duration");
            if (duration.equals("null")) {
                duration = "";
            }
            // Hides the spinner and status, fills the details, then reveals the content. These
            // steps run in this order on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideProgress();
                        statusText.setVisibility(View.GONE);
                        updateDetails();
                        setContentVisible(true);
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
     * Asks the attached session to fetch meeting info. The answer is expected back through
     * onResult, and nothing happens when no presenter is set.
     */
    public void detachPresenter() {
        try {
            if (presenter != null) {
                presenter.fetchMeetingInfo();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the spinner, hides the details and shows the error through showStatus, which picks the
     * text view for the current mode.
     */
    public void showError(String error) {
        try {
            hideProgress();
            setContentVisible(false);
            showStatus(error);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always stores the new number. Only full mode refreshes the card and clears the status line;
     * in compact mode the number is not displayed.
     */
    public void refreshNumber(String number) {
        try {
            this.number = number;
            if (!compact) {
                updateDetails();
                setContentVisible(true);
                statusText.setText("");
                statusText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compact mode writes to messageText and full mode to statusText. A null, empty or
     * whitespace-only status hides that view; for example, "  " hides it after setting its text.
     */
    public void showStatus(String status) {
        try {
            TextView textToUse = compact ? messageText : statusText;
            textToUse.setText(status);
            if (status != null && status.trim().length() > 0) {
                textToUse.setVisibility(View.VISIBLE);
            } else {
                textToUse.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * In full mode, the copy button shows only when the content is visible and hideDetails is
     * false. In compact mode, only the avatar and title are toggled.
     */
    public void setContentVisible(boolean visible) {
        try {
            if (!compact) {
                detailsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                copyButton.setVisibility(visible && !hideDetails ? View.VISIBLE : View.GONE);
            } else {
                avatarImage.setVisibility(visible ? View.VISIBLE : View.GONE);
                titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates and binds only on the first call and returns the same root afterwards. Later
     * setData calls therefore do not switch layouts; they need updateDetails or applyState to
     * appear.
     */
    public View createView() {
        if (rootView == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(LayoutIds.meetingDetailView, null);
                bindViews();
                bindActions();
                createDialog();
                applyState();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * Only stores values and touches no view. It also drops any earlier presenter attachment, so a
     * presenter must be re-attached after each call.
     */
    public void setData(boolean isActive, String meetingName, String password, String hostName, String description, String date, String time, String duration, String extraText, String number, String extraInfo, String layoutType, boolean hideDetails, boolean compact, FileItem media, boolean isEnded, boolean showDate) {
        this.isActive = isActive;
        this.meetingName = meetingName;
        this.description = description;
        this.date = date;
        this.time = time;
        this.duration = duration;
        this.extraText = extraText;
        this.number = number;
        this.password = password;
        this.hostName = hostName;
        this.extraInfo = extraInfo;
        this.layoutType = layoutType;
        this.hideDetails = hideDetails;
        this.compact = compact;
        this.media = media;
        this.isEnded = isEnded;
        this.showDate = showDate;
        this.presenterAttached = false;
    }

    /**
     * Only stores the session. Registration and the fetch happen in applyState.
     */
    public void attachPresenter(MeetingSession presenter) {
        this.presenter = presenter;
        this.presenterAttached = true;
    }

    /**
     * Replaces the activity and context used for later inflation, resource lookups, UI-thread
     * posts and the clipboard. Views that were already inflated keep the context they were built
     * with.
     */
    public void setContext(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Full mode writes every field into its row and hides empty optional rows. Compact mode only
     * loads the avatar and sets the title.
     */
    public void updateDetails() {
        try {
            if (!compact) {
                meetingNameText.setText(meetingName);
                hostText.setText(hostName);
                meetingIdText.setText(number);
                passwordText.setText(password);
                descriptionText.setText(description);
                String dateText = "";
                // The date line stays empty unless showDate is set, and an empty line also hides
                // its label below.
                if(showDate) {
                    String rawDate = date.trim();
                    // An input in yyyy-MM-dd form is shown as dd-MM-yyyy. If parseDate gives null,
                    // the raw trimmed text is shown as it is.
                    java.util.Date actualDate = rawDate.length() > 0 ? DataUtils.parseDate(rawDate, "yyyy-MM-dd") : null;
                    String parsedDate = actualDate != null ? DataUtils.formatDate(actualDate, "dd-MM-yyyy") : rawDate;
                    // Joined with spaces and then trimmed. For example, an empty date, time
                    // "10:00" and an empty duration give " 10:00 ", which becomes "10:00".
                    dateText = parsedDate + " " + this.time + " " + this.duration;
                    dateText = dateText.trim();
                }
                this.dateText.setText(dateText);
                if (password.length() == 0) {
                    passwordLabel.setVisibility(View.GONE);
                    passwordText.setVisibility(View.GONE);
                } else {
                    passwordLabel.setVisibility(View.VISIBLE);
                    passwordText.setVisibility(View.VISIBLE);
                }
                if (description.length() == 0) {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                } else {
                    descriptionLabel.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                }
                if (showDate && dateText.length() > 0) {
                    dateLabel.setVisibility(View.VISIBLE);
                    this.dateText.setVisibility(View.VISIBLE);
                } else {
                    dateLabel.setVisibility(View.GONE);
                    this.dateText.setVisibility(View.GONE);
                }
                // Runs after the individual visibility checks above, so it overrides them and
                // leaves only the meeting name visible.
                if (hideDetails) {
                    meetingNameText.setVisibility(View.VISIBLE);
                    labelText.setVisibility(View.GONE);
                    hostText.setVisibility(View.GONE);
                    hostLabel.setVisibility(View.GONE);
                    meetingIdText.setVisibility(View.GONE);
                    passwordLabel.setVisibility(View.GONE);
                    passwordText.setVisibility(View.GONE);
                    dateLabel.setVisibility(View.GONE);
                    this.dateText.setVisibility(View.GONE);
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                }
            } else {
                loadAvatar();
                titleText.setText(meetingName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In full mode the spinner is shown first. Without a presenter, the stored values are
     * displayed with a status line; with a presenter, the content stays hidden until onResult or
     * showError arrives.
     */
    public void applyState() {
        try {
            if (!compact) {
                showProgress();
            }
            if (!presenterAttached) {
                if (!compact) {
                    // The join icon shows when the layout type contains "detailscross" or the
                    // meeting has ended. For example, layoutType "detailscross" with isEnded false
                    // shows both the icon and the action text.
                    boolean visibility = (layoutType != null && layoutType.contains("detailscross")) || isEnded;
                    joinIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    actionText.setVisibility(isEnded ? View.GONE : View.VISIBLE);
                    String status = activity.getResources().getString(isEnded ? StringIds.endedStatus : StringIds.activeStatus);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    // An ended meeting shows only its ended status. Its details are not filled,
                    // and the content is hidden on the next line either way.
                    if (!isEnded) {
                        updateDetails();
                    }
                    setContentVisible(false);
                } else {
                    actionImage.setVisibility(View.VISIBLE);
                    messageText.setText(activity.getResources().getString(StringIds.compactMessage));
                    messageText.setVisibility(View.VISIBLE);
                    updateDetails();
                    setContentVisible(true);
                }
            } else {
                // The static status line is hidden while the fetch is pending. The spinner shown
                // above stays up until onResult or showError hides it.
                statusText.setVisibility(View.GONE);
                setContentVisible(false);
                if (presenter != null) {
                    presenter.setMessageListener(this);
                }
                // Must come after the listener registration above so the session's reply can reach
                // onResult.
                detachPresenter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignored once a presenter is attached, because onResult then supplies the host name. It also
     * skips the view update in compact mode or before createView has bound hostText.
     */
    public void setHostName(final String name) {
        if (!presenterAttached) {
            hostName = name;
            if (!compact && hostText != null) {
                // Posts to the UI thread when an activity is known; otherwise it sets the text
                // directly on the calling thread.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hostText.setText(name);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        hostText.setText(name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives join taps that passed the one-second debounce, from either the compact action image
     * or the full-mode join icon.
     */
    public interface JoinListener {
        void onJoinClicked();
    }
}
