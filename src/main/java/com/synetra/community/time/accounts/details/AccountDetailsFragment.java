/*
 * Presents a form for creating or editing a time account, with name and number inputs and an
 * account-type picker shown as a bottom sheet. setAccount supplies the account to prefill, the
 * group index and the type list, and has to run before the view is created for the prefill in
 * onViewCreated to take effect. Picking a type from the sheet reaches onItemClick through
 * GroupGridView and updates the shared typeKey and typeName fields. saveAccount validates those
 * fields and the inputs, then hands everything to the registered AccountSaveListener. One shared
 * debounce timestamp gates the type icon, the type label and the save button together.
 */
package com.synetra.community.time.accounts.details;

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

import com.synetra.community.LayoutIds;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.groups.CategoryItem;
import com.synetra.community.groups.GroupGridView;
import com.synetra.community.time.list.TimeAccount;
import com.synetra.community.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class AccountDetailsFragment extends Fragment implements GroupGridView.ItemClickListener{

    /**
     * Receives the values gathered by saveAccount; without a registered listener nothing is
     * submitted and saveAccount returns false.
     */
    public interface AccountSaveListener
    {
        void submit(String id,

                    String title, String number,

                    String typeKey,String typeName,

                    int action,

                    long time, String postID,

                    String postDate,

                    String formattedDate,
                    int groupIndex);
    }

    /**
     * Set through setSaveListener; stays null until the host registers one.
     */
    private AccountSaveListener saveListener = null;

    /**
     * Null means the form creates a new account; non-null switches saveAccount to the edit action
     * and prefills the inputs.
     */
    private TimeAccount account;

    private EditText nameInput, numberInput;
    private ImageView typeIcon, saveButton;
    private TextView typeLabel;

    private ArrayList<CategoryItem> groups;
    /**
     * Not used by the form itself; it is passed through unchanged as the last argument of submit.
     */
    private int groupIndex=0;

    /**
     * Starts at construction time, so any click within the first second after the fragment is
     * built is also ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000;

    /**
     * typeKey "none" marks that no type has been chosen; saveAccount refuses to save while it
     * holds that value.
     */
    private String typeName,typeKey;

    /**
     * Kept as a field so onItemClick can dismiss the sheet that showTypeSheet opened most
     * recently.
     */
    private BottomSheetDialog typeSheet;
    public AccountDetailsFragment() {
    }

    /**
     * Does a linear search of groups for the first item whose key matches. It falls back to the
     * generic account-type string when groups is null or empty, when no key matches, or when the
     * comparison throws.
     */
    private String findGroupName(String key) {
        String name = requireContext().getString(StringIds.account_type);
        try {
            if (groups!=null&&groups.size()>0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (key.contentEquals(groups.get(i).getKey())) {
                        name = groups.get(i).getLabel();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    /**
     * Acts as a 1000 ms debounce that all three click listeners share. For example, with
     * lastClickTime at 5000, a click at 5600 is dropped and leaves the timestamp unchanged, while
     * a click at 6000 passes and moves it to 6000.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime < clickIntervalMs) {
            return false; // Click is too fast, ignore it
        }

        lastClickTime = currentTime;
        return true; // Process the click
    }

    private void showTypeName(String name)
    {
        try
        {
            typeLabel.setText(name);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Resets the type to the unselected state each time the view is built; onViewCreated then
        // replaces it from the account when one was set.
        View v = inflater.inflate(LayoutIds.fragment_account_details, container, false);

        nameInput = v.findViewById(ViewIds.account_name_input);
        numberInput = v.findViewById(ViewIds.account_number_input);

        typeIcon = v.findViewById(ViewIds.type_icon);
        typeIcon.setVisibility(View.GONE);

        typeLabel = v.findViewById(ViewIds.type_label);
        saveButton = v.findViewById(ViewIds.save_button);

        typeName = requireContext().getString(StringIds.account_type);
        typeKey = "none";

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // Null text values become empty strings and a null type becomes "none", so an account
            // without a type still needs a type chosen before saving.
            if (account!=null)
            {
                nameInput.setText(account.getName()!=null?account.getName():"");
                numberInput.setText(account.getDescription()!=null?account.getDescription():"");

                typeKey = account.getType()!=null?account.getType():"none";
                typeName = findGroupName(typeKey);

            }
            showTypeName(typeName);

            typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        showTypeSheet(getActivity(), typeKey);
                    }
                }
            });
            typeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        showTypeSheet(getActivity(), typeKey);
                    }
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        saveAccount();
                    }
                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }



    }

    /**
     * Marks the item whose key equals selectedKey as selected and clears every other item. If no
     * key matches, or selectedKey is null or empty, the first item is selected instead. An empty
     * list throws IndexOutOfBoundsException, which is caught here and leaves the layout without a
     * grid.
     */
    public void populateGroupList(LinearLayout layout,ArrayList<CategoryItem> items,String selectedKey)
    {
        try
        {
            if (selectedKey!=null&&selectedKey.length()>0)
            {
                boolean found = false;
                for (int i=0; i<items.size(); i++)
                {
                    if (selectedKey.contentEquals(items.get(i).getKey()))
                    {
                        items.get(i).setSelected(true);
                        found = true;
                        continue;
                    }
                    items.get(i).setSelected(false);

                }
                if (!found)
                {
                    items.get(0).setSelected(true);
                }
            }
            else
            {
                // In this branch the other items keep whatever selected state they already had.
                items.get(0).setSelected(true);
            }

            // Passing this as the listener routes taps in the grid to onItemClick.
            GroupGridView tabView = new GroupGridView(getContext(),this,items);
            layout.addView(tabView.createView());
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call. The typeKey parameter hides the field of the same name
     * and only drives which item starts out selected. If groups is null, the exception from
     * populateGroupList reaches the catch below after the sheet is already visible.
     */
    public void showTypeSheet(Activity activity, String typeKey)
    {
        try
        {
            typeSheet = new BottomSheetDialog(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialog = inflater.inflate(LayoutIds.shared_bottom_sheet_dialog, null);

            TextView titleView = dialog.findViewById(ViewIds.sheet_title);
            titleView.setText(activity.getResources().getString(StringIds.account_type));

            typeSheet.setContentView(dialog);
            typeSheet.show();

            // The sheet container can be looked up only after setContentView and show. Forcing it
            // to the expanded state shows the whole list at once, and the transparent background
            // lets the inflated layout's own background show through.
            FrameLayout bottomSheet = typeSheet.findViewById(ViewIds.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            LinearLayout tabsLayout = dialog.findViewById(ViewIds.tabs_layout);
            ImageView doneButton = dialog.findViewById(ViewIds.done_button);
            View errorView = dialog.findViewById(ViewIds.error_view);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeSheet.dismiss();
                }
            });

            populateGroupList(tabsLayout, groups, typeKey);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Checks run in order: a non-empty trimmed name, then a chosen type other than "none", and
     * each failure shows its own toast. It returns true only when a listener is registered and
     * submit completed without throwing.
     */
    public boolean saveAccount()
    {
        boolean ok = false;

        try {

            String title = nameInput.getText().toString().trim();

            if (title.length() > 0)
            {
                if (typeKey != null && typeKey.length() > 0 && !typeKey.contentEquals("none")) {

                    AppUtils.hideKeyboard(getActivity(), nameInput.getWindowToken());
                    AppUtils.hideKeyboard(getActivity(), numberInput.getWindowToken());

                    try
                    {
                        if (saveListener != null)
                        {
                            String id = "";
                            long time = 0;
                            String postID = "";
                            String postDate = "";
                            String formattedDate = "";

                            // When editing, the existing id is kept unless it is null or empty,
                            // and the current timestamp is parsed into time. A parse failure here
                            // is caught by the enclosing catch, so nothing is submitted.
                            if (account != null)
                            {
                                id = account.getId();
                                if (id == null || id.length() <= 0) {
                                    id = AppUtils.timestamp();
                                }

                                time = Long.parseLong(AppUtils.timestamp());
                                postID = account.getDate();
                                postDate = AppUtils.formatDateTime();
                                formattedDate = account.getVerify();                        }
                            else
                            {
                                formattedDate = AppUtils.timestamp();
                                try
                                {
                                    time = Long.parseLong(formattedDate);
                                }
                                catch (NumberFormatException ex)
                                {
                                    ex.printStackTrace();
                                }
                                postID = AppUtils.formatDateTime();
                                postDate = postID;
                                id = formattedDate;
                            }

                            // Arguments follow the interface's positional order, and the action
                            // code is add when no account was set and edit otherwise.
                            saveListener.submit( id,

                                    title, numberInput.getText().toString().trim(),

                                    typeKey, typeName,

                                    (account == null? ItemAction.add.getCode(): ItemAction.edit.getCode()),

                                    time, formattedDate,

                                    postID,

                                    postDate,

                                    groupIndex);

                            ok = true;

                            // Clears the form after a successful submit. Resetting typeKey to
                            // "none" means the next save needs a new type selection.
                            nameInput.setText("");
                            numberInput.setText("");

                            typeName = "All";
                            typeKey = "none";
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Select type of account", Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(getContext(), "Enter Account name", Toast.LENGTH_SHORT).show();
            }
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }

        return ok;
    }

    public void setSaveListener(AccountSaveListener listener)
    {
        saveListener = listener;
    }

    /**
     * Keeps the references as given. The account and groups affect the form only when they are set
     * before onViewCreated runs or before the type sheet opens.
     */
    public void setAccount(TimeAccount item,int selectedGroupIndex,ArrayList<CategoryItem> selectedGroups)
    {
        account = item;
        groupIndex = selectedGroupIndex;
        groups = selectedGroups;
    }

    @Override
    public void onItemClick(View view, int position, CategoryItem item) {
        try {
            if (typeSheet != null && typeSheet.isShowing()) {
                typeSheet.dismiss();
            }

            typeName = item.getLabel();
            typeKey = item.getKey();

            showTypeName(typeName);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
