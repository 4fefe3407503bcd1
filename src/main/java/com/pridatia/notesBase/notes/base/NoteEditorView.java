/*
 * Builds and drives a note editing screen: createView inflates the layout, keeps its widgets in
 * fields and wires the click, focus, toggle and text listeners, filling the fields from the note
 * when one was given. Each edit of the body is stored as a draft through AppUtils. saveNote turns
 * the body into HTML, derives the id, sync id, timestamps and, if needed, a title, and hands them
 * to the NoteEditorListener before clearing the form. requestClose either asks through a dialog
 * whether to save or resets the form. createView must run before the save, close and reset paths,
 * since they use the widget fields it assigns.
 */
package com.pridatia.notesBase.notes.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.ids3.ColorIds;
import app.notes.core.LayoutIds;
import app.ids3.MenuIds;
import app.notes.core.ViewIds;
import app.data.model.Note;
import app.model4.EditMode;
import app.util2.AppUtils;

import com.teldelin.richedittextlib.base.Cls_RichEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoteEditorView {

    private TextView headerText;
    private EditText titleEditText;
    private Cls_RichEditText richEditText;
    private TextView folderView;
    private ToggleButton boldButton;
    private ToggleButton italicsButton;
    private RelativeLayout footerLayout;
    private LinearLayout optionsLayout;
    private ImageView titleIcon;
    private NoteEditorListener listener;
    private Context context;
    /**
     * Tag and folder attached to the draft and the saved note, with "none" used when nothing is
     * chosen; resetForm puts both back to "none", saveNote only folderName.
     */
    private String tagName = "none";
    private String folderName = "none";
    /**
     * Note being edited, or null for a new note; this choice selects the header text, the edit or
     * add mode, and how saveNote makes ids and dates.
     */
    private Note note;
    /**
     * Position of the note in the caller's list, passed back unchanged through onNoteSave; it
     * stays 0 with the first constructor.
     */
    private int noteIndex;
    /**
     * showTitle shows the title field and lets saveNote build a title from the body when that
     * field is empty; showOptions shows the actions layout.
     */
    private boolean showTitle;
    private boolean showOptions;

    /**
     * Sets up the editor for a new note, so note stays null and noteIndex stays 0.
     */
    public NoteEditorView(Context context, NoteEditorListener listener, Activity activity, boolean showTitle, boolean showOptions) {

        this.context = context;
        this.listener = listener;
        this.showTitle = showTitle;
        this.showOptions = showOptions;

    }

    /**
     * Constructor for editing an existing note
     */
    public NoteEditorView(Context context, NoteEditorListener listener, Note note, int position, boolean showTitle, boolean showOptions) {

        // Keeps the note and its list position so createView can fill the fields and saveNote can
        // save in edit mode.
        this.context = context;
        this.listener = listener;
        this.note = note;
        this.noteIndex = position;
        this.showTitle = showTitle;
        this.showOptions = showOptions;

    }

    /**
     * Listener to Communicate the Events
     */
    public interface NoteEditorListener {
        /**
         * Sent by both the folder label and the back image.
         */
        void onDoneClicked();

        /**
         * Called at the start of resetForm, before the fields are emptied.
         */
        void onReset();

        /**
         * Called only when bold or italics is switched on, with the button that changed.
         */
        void onToggleChanged(ToggleButton button);

        /**
         * Called after the confirm dialog's Yes has run saveNote, whatever saveNote returned.
         */
        void onSaveConfirmed();

        /**
         * Receives what saveNote derives: rowId is always empty, editMode is the code of
         * EditMode.edit or EditMode.add, timeInMillis is the 14-digit yyyyMMddHHmmss value read as
         * a long rather than epoch milliseconds, and position is noteIndex.
         */
        void onNoteSave(String rowId, String noteId, String title, String text, String tagName, String folderName, int editMode, long timeInMillis, String syncId, String createdDate, String createdDateStr, int position);

        /**
         * saveNote calls this with the note id and title, and only for an edited note marked
         * favorite.
         */
        void showMessage(String title, String message);

    }

    /**
     * Reset the Form
     */
    private void resetForm() {

        // Lets the listener react first, then empties title and body, sets folder and tag back to
        // "none" and removes the stored draft. Emptying the body also fires textWatcher, which
        // clears the draft too. If createView has not run, the widget fields are null and the
        // exception is printed after onReset was already called.
        try {

            if (this.listener != null)
                this.listener.onReset();

            this.titleEditText.setText("");
            this.richEditText.setText("");
            this.folderView.setText("none");
            this.folderName = "none";
            this.tagName = "none";
            AppUtils.clearDraft(this.context);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private final View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (NoteEditorView.this.listener != null)
                NoteEditorView.this.listener.onDoneClicked();

        }

    };

    /**
     * Cancel discards without asking: requestClose(false) goes straight to resetForm even when the
     * body has text.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            NoteEditorView.this.requestClose(false);

        }

    };

    /**
     * Builds a display string of day-month-year, two spaces, then hour:minute. Day and hour are
     * not padded and Calendar's 0-based month picks the three-letter name; for example day 5,
     * month index 2, hour 9 and minute 7 give "5-Mar-<year>  9:07".
     */
    private String formatNow() {
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        String monthStr = "Jan";
        switch (mMonth) {
            case 0:
                monthStr = "Jan";
                break;
            case 1:
                monthStr = "Feb";
                break;
            case 2:
                monthStr = "Mar";
                break;
            case 3:
                monthStr = "Apr";
                break;
            case 4:
                monthStr = "May";
                break;
            case 5:
                monthStr = "Jun";
                break;
            case 6:
                monthStr = "Jul";
                break;
            case 7:
                monthStr = "Aug";
                break;
            case 8:
                monthStr = "Sep";
                break;
            case 9:
                monthStr = "Oct";
                break;
            case 10:
                monthStr = "Nov";
                break;
            case 11:
                monthStr = "Dec";
                break;

        }
        String mins = String.valueOf(mMinute);

        // Only minutes 0 to 9 have one digit, so each gets a leading zero here; 10 to 59 are used
        // as they are.
        if (String.valueOf(mMinute).length() < 2) {
            switch (mins) {
                case "0":
                    mins = "00";
                    break;
                case "1":
                    mins = "01";
                    break;
                case "2":
                    mins = "02";
                    break;
                case "3":
                    mins = "03";
                    break;
                case "4":
                    mins = "04";
                    break;
                case "5":
                    mins = "05";
                    break;
                case "6":
                    mins = "06";
                    break;
                case "7":
                    mins = "07";
                    break;
                case "8":
                    mins = "08";
                    break;
                case "9":
                    mins = "09";
                    break;
            }
        }
        return String.valueOf(mDay) + "-" + monthStr + "-" + mYear + "  " + mHour + ":" + mins;
    }

    /**
     * Returns the local time as 14 digits in yyyyMMddHHmmss form, which saveNote uses as id and
     * sync id and parses into a long. On an exception it returns an empty string, which
     * Long.parseLong rejects.
     */
    private String currentTimestamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Display Dialog for Save Confirmation
     */
    private void showConfirmDialog(String message) {

        // The dialog cannot be dismissed by back or by an outside touch, so the user must choose.
        // Yes closes it, runs saveNote and then calls onSaveConfirmed; No calls resetForm,
        // dropping the text and the draft.
        try {

            AlertDialog.Builder bldr = new AlertDialog.Builder(this.context);
            bldr.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            saveNote();

                            if (NoteEditorView.this.listener != null)
                                NoteEditorView.this.listener.onSaveConfirmed();

                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            resetForm();

                        }
                    });

            bldr.create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Focus Change Listener
     * - To apply required changes on Item in Focus
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            try {

                // Only richEditText gets this listener, so the cast holds. Losing focus disables
                // the bold and italics toggles and dims them to 40% opacity; gaining it shows,
                // enables and restores them. This matches the dimmed state createView starts with.
                EditText editView = (EditText) view;

                if (!hasFocus) {

                    if (editView.getId() == ViewIds.note_input) {

                        NoteEditorView.this.boldButton.setEnabled(false);
                        NoteEditorView.this.italicsButton.setEnabled(false);
                        NoteEditorView.this.boldButton.setAlpha(0.4F);
                        NoteEditorView.this.italicsButton.setAlpha(0.4F);

                    }

                } else {

                    if (editView.getId() == ViewIds.note_input) {

                        NoteEditorView.this.boldButton.setVisibility(View.VISIBLE);
                        NoteEditorView.this.italicsButton.setVisibility(View.VISIBLE);

                        NoteEditorView.this.boldButton.setEnabled(true);
                        NoteEditorView.this.italicsButton.setEnabled(true);

                        NoteEditorView.this.boldButton.setAlpha(1.0F);
                        NoteEditorView.this.italicsButton.setAlpha(1.0F);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {

                // Runs after each body edit. Non-blank text is stored as a draft with the trimmed
                // title, the body as HTML, the tag, the folder and the note id, which is empty for
                // a new note. Blank text, such as after setText(""), removes the draft.
                if (editable.toString().trim().length() > 0) {

                    String noteId = "";

                    if (NoteEditorView.this.note!=null)
                        noteId = NoteEditorView.this.note.getNoteId();

                    String title = NoteEditorView.this.titleEditText.getText().toString().trim();
                    String text = new AppUtils().spannedToHtml(editable);
                    AppUtils.saveDraftNote(NoteEditorView.this.context, noteId,title, text, tagName,folderName);
                }
                else
                    AppUtils.clearDraft(NoteEditorView.this.context);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Function to Create the View for Note Editor
     * - To generate the layout for Note Editor
     */
    public View createView(Context context) {

        // Inflates the editor layout and keeps its widgets in fields. Any failure is printed and
        // whatever rootView holds is returned, null if inflation failed.
        View rootView = null;

        try {

            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.note_editor, null);

            this.headerText = rootView.findViewById(ViewIds.title_text);
            this.titleEditText = (EditText) rootView.findViewById(ViewIds.title_input);
            this.richEditText = (Cls_RichEditText) rootView.findViewById(ViewIds.note_input);

            ImageView backView = (ImageView) rootView.findViewById(ViewIds.done_view);
            this.footerLayout = rootView.findViewById(ViewIds.footer_view);
            this.optionsLayout = rootView.findViewById(ViewIds.actions_view);
            this.titleIcon = rootView.findViewById(ViewIds.title_icon);
            this.folderView = (TextView) rootView.findViewById(ViewIds.folder_view);
            this.folderView.setOnClickListener(doneClickListener);
            backView.setOnClickListener(doneClickListener);
            this.richEditText.setOnFocusChangeListener(focusListener);
            // The watcher is attached before a note's text is loaded below, so loading an existing
            // note already writes a draft. Title, tag and folder are set before the body, so that
            // draft carries them.
            this.richEditText.addTextChangedListener(textWatcher);

            ImageView saveView = (ImageView) rootView.findViewById(ViewIds.save_view);
            ImageView cancelView = (ImageView) rootView.findViewById(ViewIds.cancel_view);

            this.boldButton = rootView.findViewById(ViewIds.bold_button);
            this.italicsButton = rootView.findViewById(ViewIds.italics_button);

            // The toggles start disabled and dimmed because the body has no focus yet;
            // focusListener changes this.
            this.boldButton.setEnabled(false);
            this.italicsButton.setEnabled(false);

            this.boldButton.setAlpha(0.4F);
            this.italicsButton.setAlpha(0.4F);

            //Spinner
            ImageView spinnerImage = rootView.findViewById(ViewIds.spinner_image);

            // The spinner image is hidden. Setting the empty click handlers on it and on the
            // footer also makes those views clickable, so taps on them are taken and do nothing.
            spinnerImage.setVisibility(View.GONE);

            spinnerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            boldButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Switching on reports the button to the listener; switching off only sets its
                    // text back to the accent color.
                    if (b) {

                        if (NoteEditorView.this.listener != null) {
                            NoteEditorView.this.listener.onToggleChanged(boldButton);

                        }

                    } else {

                        boldButton.setTextColor(ContextCompat.getColor(context, ColorIds.accentColor));

                    }

                }

            });

            italicsButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {

                        if (NoteEditorView.this.listener != null) {
                            NoteEditorView.this.listener.onToggleChanged(italicsButton);

                        }

                    } else {

                        italicsButton.setTextColor(ContextCompat.getColor(context, ColorIds.accentColor));

                    }

                }

            });

            richEditText.setSingleLine(false);
            // Set toggle buttons to display rich text styles against
            richEditText.setBoldToggleButton(boldButton);
            richEditText.setItalicsToggleButton(italicsButton);

            saveView.setOnClickListener(saveClickListener);
            cancelView.setOnClickListener(cancelClickListener);

            // When editing, the header uses MenuIds.contextMenu and the fields come from the note:
            // tagName takes getGroupName, folderName takes getGroupId, and a null folder shows as
            // "none". For a new note the folder label shows the default "none" and the header uses
            // MenuIds.mainMenu.
            if (this.note != null) {

                this.headerText.setText(context.getResources().getString(MenuIds.contextMenu));

                String title = this.note.getTitle();
                String text = this.note.getText();
                this.tagName = this.note.getGroupName();
                this.folderName = this.note.getGroupId();

                if (title != null)
                    this.titleEditText.setText(title);

                if (text != null) {
                    AppUtils utils = new AppUtils();
                    // Stored note text is HTML. It is parsed back into spans and trailing
                    // whitespace is removed before display; the cast relies on
                    // trimTrailingWhitespace returning a Spanned.
                    Spanned formattedText = utils.parseHtml(text);
                    formattedText = (Spanned) utils.trimTrailingWhitespace(formattedText);
                    richEditText.setText(formattedText);
                }

                if (this.folderName == null)
                    this.folderView.setText("none");
                else
                    this.folderView.setText(this.folderName);

            } else {

                this.folderView.setText(this.folderName);
                this.headerText.setText(context.getResources().getString(MenuIds.mainMenu));

            }

            if (showOptions)
                optionsLayout.setVisibility(View.VISIBLE);
            else
                optionsLayout.setVisibility(View.GONE);

            // titleIcon is hidden in both branches; only the title field's visibility follows
            // showTitle.
            if (showTitle) {
                this.titleEditText.setVisibility(View.VISIBLE);
                this.titleIcon.setVisibility(View.GONE);
            } else {
                this.titleEditText.setVisibility(View.GONE);
                this.titleIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;

    }

    /**
     * Save Click Listener
     * - To respond to Click on Save button
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        // Saves without a prompt; the boolean result of saveNote is not used here.
        @Override
        public void onClick(View view) {

            saveNote();

        }

    };

    public void requestClose(boolean needConfirm) {

        try {

            // The dialog is offered only when needConfirm is set and the body holds at least one
            // character, whitespace included. Otherwise the form is reset, which drops the text
            // and the draft.
            if (needConfirm && this.richEditText != null && this.richEditText.length() > 0) {

                this.showConfirmDialog("Save Note?");

            } else
                this.resetForm();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only once onNoteSave has been called. A blank body shows an "Enter note" toast
     * and returns false. With no listener nothing is saved and the form is kept.
     */
    public boolean saveNote() {

        String title, text;
        boolean saveSuccess = false;

        try {

            if (this.richEditText.getText().toString().trim().length() <= 0) {
                Toast.makeText(context, "Enter note", Toast.LENGTH_SHORT).show();
                return saveSuccess;
            }

            // Convert the formatted text to HTML
            Spanned formattedText = this.richEditText.getSpannedText();
            AppUtils utils = new AppUtils();
            text = utils.spannedToHtml(formattedText);
            //To remove trailing spaces
            text = text.replaceAll("\\s+$", "");

            title = this.titleEditText.getText().toString().trim();

            // When titles are shown but the field is empty, the body without formatting tags
            // becomes the title, cut to 50 characters plus "..."; an 80-character body gives a
            // 53-character title.
            if (this.showTitle && title.length() == 0) {
                String formatedStr = AppUtils.stripFormattingTags(String.valueOf(this.richEditText.getSpannedText()));

                if (formatedStr.length() > 50) {
                    title = formatedStr.substring(0, 50) + "...";
                } else title = formatedStr;

            }
            utils.hideKeyboard(this.context, this.titleEditText.getWindowToken());
            utils.hideKeyboard(this.context, this.richEditText.getWindowToken());

            if (this.listener != null) {

                String id;
                String syncId;
                String modifiedDate;
                String createdDate;
                long time = 0;

                // Editing keeps the note's id and sync id, and makes a timestamp sync id only when
                // the stored one is null or empty. An empty timestamp makes parseLong throw here,
                // which ends the save through the outer catch. The note's stored modified date is
                // passed on as createdDate, and formatNow as the new modified date.
                if (this.note!=null) {
                    String noteSyncId = this.note.getSyncId();

                    if (noteSyncId == null || noteSyncId.length() <= 0)
                        syncId = currentTimestamp();
                    else
                        syncId = noteSyncId;

                    time = Long.parseLong(currentTimestamp());

                    createdDate = this.note.getModifiedDate();
                    modifiedDate = this.formatNow();

                    id = this.note.getNoteId();

                } else {
                    // For a new note one timestamp serves as both id and sync id, and its parsed
                    // value is the time, which stays 0 if parsing fails. The created and modified
                    // dates are the same formatNow string.
                    id = currentTimestamp();
                    try {
                        time = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    createdDate = this.formatNow();
                    modifiedDate = createdDate;
                    syncId = id;
                }

                if (this.note != null) {

                    this.listener.onNoteSave("",id, title, text, this.tagName, this.folderName, EditMode.edit.getCode(), time, syncId, createdDate, modifiedDate, this.noteIndex);

                    if (this.note.isFavorite())
                        this.listener.showMessage(id, title);

                } else {

                    this.listener.onNoteSave("",id, title, text, this.tagName, this.folderName, EditMode.add.getCode(), time, syncId, createdDate, modifiedDate, this.noteIndex);

                }

                // After a save the title, body, folder label, draft and folderName are cleared;
                // tagName keeps its value until resetForm.
                saveSuccess = true;

                this.titleEditText.setText("");
                this.richEditText.setText("");
                this.folderView.setText("none");
                AppUtils.clearDraft(this.context);
                this.folderName = "none";

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveSuccess;
    }

}
