/*
 * Form for entering a group's name, description and category. The activity calls setGroupData
 * before the view exists. onCreateView then binds the views and resets the category to
 * "All"/"none", and onViewCreated prefills the fields from the group if one was given. Tapping the
 * category label opens a bottom-sheet grid built from the shared category list, and a pick updates
 * the key and label through onItemClick. saveGroup validates the name, derives the id, timestamps
 * and code for add or edit, and hands everything to the GroupSaveListener.
 */
package com.synetra.community.groups;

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
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class GroupFormFragment extends Fragment implements GroupGridView.ItemClickListener {
    private EditText nameInput;
    private EditText descriptionInput;
    private ImageView categoryIcon;
    private TextView categoryLabel;
    private ImageView saveButton;

    private String selectedCategoryName;
    private String selectedCategoryKey;
    private GroupData groupData;
    private GroupSaveListener saveListener;
    /**
     * Not an operation code. It holds the list position from setGroupData and is returned as the
     * last argument of onGroupSaved.
     */
    private int operation = 0;
    private ArrayList<CategoryItem> categories;
    /**
     * Kept as a field so onItemClick can dismiss the sheet after a pick. Each showCategoryPicker
     * call replaces it.
     */
    private BottomSheetDialog pickerDialog;


    /**
     * Find selected category name from the list of categories using its key
     *
     * @see #categories
     */
    private String findCategoryName(String searchKey) {
        try {
            // A null or empty list skips the search. A null searchKey throws inside the loop, is
            // caught, and null is returned.
            if (categories != null && categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    if (searchKey.contentEquals(categories.get(i).getKey())) {
                        return categories.get(i).getLabel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the key itself, so a key with no matching entry, such as the "none"
        // default, is displayed as the key.
        return searchKey;
    }

    /**
     * Show name of the selected category into category TextView.
     */
    private void showCategoryName(String catName) {
        try {
            categoryLabel.setText(catName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // setGroupData runs before the view is created. In add mode groupData is null, and the
            // defaults from onCreateView stay.
            if (groupData != null) {
                nameInput.setText(groupData.getName() != null ? groupData.getName() : "");
                descriptionInput.setText(groupData.getDescription() != null ? groupData.getDescription() : "");
                selectedCategoryKey = groupData.getCategoryId() != null ? groupData.getCategoryId() : "none";
                selectedCategoryName = findCategoryName(selectedCategoryKey);
            }
            showCategoryName(selectedCategoryName);

            // The icon is hidden in onCreateView, so the label is the visible tap target. Both
            // views open the picker with the current key.
            categoryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryPicker(getActivity(), selectedCategoryKey);
                }
            });

            categoryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryPicker(getActivity(), selectedCategoryKey);
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveGroup();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------
    //       ACTIVITY METHODS / OTHER METHODS
    // ------------------------------------------------------

    public void populateCategoryList(LinearLayout parentView, ArrayList<CategoryItem> categories, final String selectedCategory) {
        // An empty list makes get(0) throw IndexOutOfBoundsException, which is caught, so no grid
        // is added. Other exceptions, such as a null list, reach showCategoryPicker's catch. The
        // flags are set on the shared CategoryItem objects, so they persist across picker
        // openings.
        try {
            boolean isFound = false;
            // Selects every entry whose key equals the selected key and clears the rest. For
            // example, key "b" over keys a, b, c selects only b.
            if (selectedCategory != null && selectedCategory.length() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    if (selectedCategory.contentEquals(categories.get(i).getKey())) {
                        categories.get(i).setSelected(true);
                        isFound = true;
                    } else {
                        categories.get(i).setSelected(false);
                    }
                }
                // When nothing matches, the first entry is selected. For example, the "none"
                // default over keys a, b, c selects a.
                if (!isFound) {
                    categories.get(0).setSelected(true);
                }
            } else {
                // With a null or empty key, the first entry is set selected without clearing the
                // others.
                categories.get(0).setSelected(true);
            }

            GroupGridView gridView = new GroupGridView(requireActivity(), this, categories);
            parentView.addView(gridView.createView());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    public void showCategoryPicker(Activity activity, final String selectedCategory) {
        try {
            pickerDialog = new BottomSheetDialog(activity);
            View dialogView = activity.getLayoutInflater().inflate(LayoutIds2.categoryBottomSheet, null);
            TextView txtBottomSheetTitle = (TextView) dialogView.findViewById(ViewIds.bottomSheetTitleId);
            txtBottomSheetTitle.setText(activity.getResources().getString(StringIds.categorySheetTitle));
            pickerDialog.setContentView(dialogView);
            pickerDialog.show();
            // The sheet frame is looked up on the dialog only after show(). If found, its
            // background is made transparent and it opens fully expanded.
            FrameLayout sheet = pickerDialog.findViewById(ViewIds.bottomSheetFrameId);
            if (sheet != null) {
                sheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            LinearLayout layoutBottomContent = (LinearLayout) dialogView.findViewById(ViewIds.bottomSheetContentId);
            ImageView imgCancelFab = (ImageView) dialogView.findViewById(ViewIds.cancelButtonId);
            TextView txtCreateCat = (TextView) dialogView.findViewById(ViewIds.createCategoryId);
            imgCancelFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                }
            });

            populateCategoryList(layoutBottomContent, categories, selectedCategory);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean saveGroup() {
        boolean saved = false;
        String title;
        try {
            title = nameInput.getText().toString().trim();

            // An empty or whitespace-only name stops here with a toast, and nothing is reported.
            if (title.length() <= 0) {
                Toast.makeText(requireActivity(), "Enter Group Name", Toast.LENGTH_SHORT).show();
                return false;
            }
            AppUtils.hideKeyboard(getActivity(), nameInput.getWindowToken());
            AppUtils.hideKeyboard(getActivity(), descriptionInput.getWindowToken());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Without a listener nothing is sent and false is returned. The activity sets the
            // listener in onAttachFragment.
            if (saveListener != null) {
                String groupID = "";
                long timeStamp = 0;
                String uniqueId = "";
                String createdDate = "";
                String updatedDate = "";
                // Edit mode keeps the group's id and createdDate and reuses its verifyCode unless
                // it is null or empty. It stamps updatedDate with the current formatted time. A
                // timestamp that fails to parse reaches the outer catch, and false is returned.
                if (groupData != null) {
                    groupID = groupData.getId();
                    uniqueId = groupData.getVerifyCode();
                    if (uniqueId == null || uniqueId.length() <= 0) {
                        uniqueId = AppUtils.timestamp();
                    }
                    timeStamp = Long.parseLong(AppUtils.timestamp());
                    createdDate = groupData.getCreatedDate();
                    updatedDate = AppUtils.formatDateTime();
                } else {
                    // Add mode uses the timestamp string as both id and code. For example, "12345"
                    // gives id "12345", code "12345" and timeStamp 12345. If the string does not
                    // parse, timeStamp stays 0.
                    groupID = AppUtils.timestamp();
                    uniqueId = groupID;
                    try {
                        timeStamp = Long.parseLong(groupID);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    createdDate = AppUtils.formatDateTime();
                    updatedDate = createdDate;
                }
                saveListener.onGroupSaved(groupID, title,
                        descriptionInput.getText().toString().trim(),
                        selectedCategoryKey,
                        selectedCategoryName,
                        groupData != null ? ItemAction.edit.getCode() : ItemAction.add.getCode(),
                        timeStamp,
                        uniqueId,
                        createdDate, updatedDate, operation
                );
                // The form is cleared and the category reset only after the callback returns. An
                // exception in the callback leaves saved false.
                saved = true;
                nameInput.setText("");
                descriptionInput.setText("");
                selectedCategoryName = "All";
                selectedCategoryKey = "none";
            }
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return saved;
        }

    }

    public void setSaveListener(GroupSaveListener listener) {
        this.saveListener = listener;
    }

    public void setGroupData(GroupData groupData, int pos, ArrayList<CategoryItem> catList) {
        this.groupData = groupData;
        // Called by the activity before the fragment transaction commits. pos is stored as
        // operation and echoed back on save.
        operation = pos;
        categories = catList;
    }

    @Override
    public void onItemClick(View view, int position, CategoryItem dataModel) {
        try {
            if (pickerDialog != null && pickerDialog.isShowing()) {
                pickerDialog.dismiss();
            }
            // Only the key and label are stored here. The selected flags are recomputed from the
            // key the next time the picker opens.
            selectedCategoryName = dataModel.getLabel();
            selectedCategoryKey = dataModel.getKey();
            showCategoryName(selectedCategoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so any earlier category pick is reset to "All"/"none"
        // before onViewCreated re-derives it from groupData.
        View rootView = inflater.inflate(LayoutIds2.addEditGroupFragment, container, false);
        nameInput = rootView.findViewById(ViewIds.groupNameInputId);
        descriptionInput = rootView.findViewById(ViewIds.groupDescriptionInputId);
        categoryIcon = rootView.findViewById(ViewIds.categoryIconId);
        categoryIcon.setVisibility(View.GONE);
        categoryLabel = rootView.findViewById(ViewIds.categoryLabelId);
        saveButton = rootView.findViewById(ViewIds.saveButtonId);

        // Default values for category
        selectedCategoryName = "All";
        selectedCategoryKey = "none";

        return rootView;
    }

    // Receives the entered group when it is saved
    public interface GroupSaveListener {
        /**
         * action is an ItemAction code, and pos is the value given to setGroupData, passed through
         * unchanged.
         */
        void onGroupSaved(String id, String name, String description, String catId, String catName, int action, long timeStamp, String uniqueId, String createdDate, String updatedDate, int pos);
    }
}
