/*
 * Runs a create-or-edit form for a community with a name, a description and a category. A host
 * calls setCommunity before the view exists to prefill an edit, and setListener to receive clicks
 * and saves. Tapping the category icon or label only reports the current category key to the
 * listener. showCategoryPicker opens a bottom sheet whose options, shown through
 * CommunityListView, call back into onCommunityClick, which updates the label and key together.
 * save checks the name, derives the id and timestamps for an add or an edit, passes everything to
 * onCommunitySaved, and then resets the form.
 */
package com.synetra.community.communities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class CommunityFormFragment extends Fragment implements CommunityListView.CommunityClickListener {
    private CommunityFormListener listener;
    /**
     * Community being edited, or null for a new one; set by setCommunity and read both during
     * prefill and in save to choose between edit and add.
     */
    private CommunityItem community;
    /**
     * Passed unchanged to onCommunitySaved; nothing in this fragment branches on it.
     */
    private int mode = 0;
    /**
     * category holds the display label that drives the icon lookup, and categoryKey holds the key
     * sent to the listener; they change together and reset to "None"/"none".
     */
    private String category, categoryKey;
    private EditText nameInput, descriptionInput;
    private ImageView categoryIcon, saveButton;
    private TextView nameText;
    /**
     * Sheet from the latest showCategoryPicker call, kept so the close button and onCommunityClick
     * can dismiss it.
     */
    private BottomSheetDialog sheetDialog;

    public interface CommunityFormListener {
        /**
         * Receives the current category key when the category icon or label is tapped.
         */
        void onCommunityClicked(String str);

        /**
         * Receives the trimmed form values and the derived fields; action is the ItemAction code
         * for edit or add, and mode is whatever setCommunity stored.
         */
        void onCommunitySaved(String id, String name, String description, String categoryKey, String categoryLabel, int action, long timestamp, String verify, String createdAt, String updatedAt, int mode);
    }

    /**
     * Inflates the form and caches its views; the view fields stay null until this runs, and
     * onViewCreated and save both use them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds2.fragment_community_form, viewGroup, false);
        this.nameInput = (EditText) inflate.findViewById(ViewIds.name_input);
        this.descriptionInput = (EditText) inflate.findViewById(ViewIds.description_input);
        this.categoryIcon = (ImageView) inflate.findViewById(ViewIds.category_icon);
        this.nameText = (TextView) inflate.findViewById(ViewIds.category_name);
        this.saveButton = (ImageView) inflate.findViewById(ViewIds.save_button);
        // These defaults make a new form show the None category; onViewCreated replaces them when
        // a community was set.
        this.category = "None";
        this.categoryKey = "none";
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            // Prefill happens only if setCommunity ran before the view was created; a later call
            // has no effect until the view is rebuilt.
            if (this.community != null) {
                if (this.community.getTitle() != null) {
                    this.nameInput.setText(this.community.getTitle());
                } else {
                    this.nameInput.setText("");
                }
                // The description field is filled from the item's url value, and save sends that
                // field back as the description.
                if (this.community.getUrl() != null) {
                    this.descriptionInput.setText(this.community.getUrl());
                } else {
                    this.descriptionInput.setText("");
                }
                if (this.community.getCategory() != null) {
                    this.category = this.community.getCategory();
                } else {
                    this.category = "None";
                }
                // The key is read from getKind while the label comes from getCategory, and each
                // one falls back to its own default.
                if (this.community.getKind() != null) {
                    this.categoryKey = this.community.getKind();
                } else {
                    this.categoryKey = "none";
                }
                // An "Unnamed" label is shown as None, while the key keeps the value that was
                // read.
                if (this.category.contentEquals("Unnamed")) {
                    this.category = "None";
                }
            }
            // Runs even without a community, so the default None label and icon appear.
            showCategory(this.category);
            this.categoryIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clicks made before setListener are ignored.
                    if (CommunityFormFragment.this.getListener() != null) {
                        CommunityFormFragment.this.getListener().onCommunityClicked(CommunityFormFragment.this.categoryKey);
                    }
                }
            });
            this.nameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (CommunityFormFragment.this.getListener() != null) {
                        CommunityFormFragment.this.getListener().onCommunityClicked(CommunityFormFragment.this.categoryKey);
                    }
                }
            });
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommunityFormFragment.this.save();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label text and the icon both come from the label string; a null label makes
     * getCategoryIconRes throw, and the catch keeps the previous icon.
     */
    private void showCategory(String str) {
        try {
            this.nameText.setText(str);
            this.categoryIcon.setImageResource(CommunityUtils.getCategoryIconRes(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Marks one option as selected by key, then adds a CommunityListView built from the list, with
     * this fragment as its click listener. With a null or empty key, or no match, the first option
     * is selected; on the null or empty path the other options keep their old flags. Example: for
     * keys none, school, sports, the key "sports" selects index 2 and clears the rest, and "club"
     * clears all of them and then selects index 0. An empty list throws IndexOutOfBoundsException
     * before the view is added, so nothing appears.
     */
    public void populateOptions(LinearLayout linearLayout, ArrayList<CommunityOption> arrayList, String str) {
        try {
            boolean z = false;
            if (str == null || str.length() <= 0) {
                arrayList.get(0).setSelected(true);
            } else {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (str.contentEquals(arrayList.get(i).getKey())) {
                        arrayList.get(i).setSelected(true);
                        z = true;
                    } else {
                        arrayList.get(i).setSelected(false);
                    }
                }
                if (!z) {
                    arrayList.get(0).setSelected(true);
                }
            }
            linearLayout.addView(new CommunityListView(requireActivity(), this, arrayList).createView());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new bottom sheet that lists the options and preselects the option whose key is str.
     */
    public void showCategoryPicker(Activity activity, String str, ArrayList<CommunityOption> arrayList) {
        try {
            this.sheetDialog = new BottomSheetDialog(activity);
            View inflate = activity.getLayoutInflater().inflate(LayoutIds2.sheet_category_picker, null);
            this.sheetDialog.setContentView(inflate);
            this.sheetDialog.show();
            FrameLayout frameLayout = (FrameLayout) this.sheetDialog.findViewById(ViewIds.bottom_sheet);
            if (frameLayout != null) {
                frameLayout.setBackgroundResource(17170445);
                BottomSheetBehavior.from(frameLayout).setState(3);
            }
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(ViewIds.options_container);
            ImageView closeButton = (ImageView) inflate.findViewById(ViewIds.close_button);
            inflate.findViewById(ViewIds.sheet_title);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommunityFormFragment.this.sheetDialog.dismiss();
                }
            });
            // Options are added after the sheet is shown, and their clicks arrive at
            // onCommunityClick.
            populateOptions(linearLayout, arrayList, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picker callback: closes the sheet if it is showing, then takes both the label and the key
     * from the tapped option and refreshes the icon.
     */
    @Override
    public void onCommunityClick(View view, int i, CommunityOption communityOption) {
        try {
            if (this.sheetDialog != null && this.sheetDialog.isShowing()) {
                this.sheetDialog.dismiss();
            }
            this.category = communityOption.getLabel();
            this.categoryKey = communityOption.getKey();
            showCategory(this.category);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommunityFormListener getListener() {
        return this.listener;
    }

    /**
     * Returns true only when a listener received the values. An empty trimmed name shows a toast
     * and returns false; a missing listener also returns false and leaves the form as it is. After
     * a successful save the inputs and category reset to None, but the community field stays set,
     * so a further save again reports an edit with the same id.
     */
    public boolean save() {
        boolean saved = false;
        String name;
        try {
            name = this.nameInput.getText().toString().trim();
            if (name.length() <= 0) {
                Toast.makeText(requireActivity(), "Enter Community Name", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The keyboard is hidden for both inputs only after the name passes the check.
            AppUtils.hideKeyboard(getActivity(), this.nameInput.getWindowToken());
            AppUtils.hideKeyboard(getActivity(), this.descriptionInput.getWindowToken());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (this.listener != null) {
                long timestamp = 0;
                String id;
                String verify;
                String updatedAt;
                String createdAt;
                CommunityItem communityItem = this.community;
                // Edit path: the id comes from the item's getName, createdAt from getOwnerName,
                // and updatedAt is now; verify keeps the item's note unless the note is empty.
                if (communityItem != null) {
                    String note = communityItem.getNote();
                    if (note == null || note.length() <= 0) {
                        verify = AppUtils.timestamp();
                    } else {
                        verify = note;
                    }
                    // Unlike the add path, a parse failure here is not caught locally; it reaches
                    // the outer catch, and save returns false before the listener is called.
                    timestamp = Long.parseLong(AppUtils.timestamp());
                    createdAt = this.community.getOwnerName();
                    updatedAt = AppUtils.formatDateTime();
                    id = this.community.getName();
                } else {
                    id = AppUtils.timestamp();
                    try {
                        timestamp = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    createdAt = AppUtils.formatDateTime();
                    updatedAt = createdAt;
                    verify = id;
                }
                // The description is trimmed like the name; action is the code of ItemAction.edit
                // when editing and of ItemAction.add otherwise.
                this.listener.onCommunitySaved(id, name, this.descriptionInput.getText().toString().trim(), this.categoryKey, this.category, (this.community != null ? ItemAction.edit : ItemAction.add).getCode(), timestamp, verify, createdAt, updatedAt, this.mode);
                saved = true;
                // The reset runs only after the listener returns; if the listener throws, the form
                // keeps its values and save returns false.
                this.nameInput.setText("");
                this.descriptionInput.setText("");
                this.category = "None";
                this.categoryKey = "none";
                showCategory(this.category);
            }
            return saved;
        } catch (Exception e2) {
            e2.printStackTrace();
            return saved;
        }
    }

    public void setListener(CommunityFormListener communityFormListener) {
        this.listener = communityFormListener;
    }

    /**
     * Must be called before the view is created for the prefill to take place; i is stored as
     * mode.
     */
    public void setCommunity(CommunityItem communityItem, int i) {
        this.community = communityItem;
        this.mode = i;
    }
}
