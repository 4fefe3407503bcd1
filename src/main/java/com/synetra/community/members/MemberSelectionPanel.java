package com.synetra.community.members;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.R;
import com.synetra.community.util.RecyclerItemTouchListener;
import com.synetra.community.util.ScreenSize;
import com.synetra.community.util.SpacingItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Header and member list for picking members. It owns the selection state and reports tab changes,
 * select-all and confirmed picks through MemberActionListener.
 */
public class MemberSelectionPanel implements MemberListAdapter.MemberClickListener{

	//screen objects
	private final Context context;
	private View rootView;
	private FloatingActionButton fab;
	private CheckBox selectAllCheckBox;
	private TextView messageText;
	private TextView searchTitle, actionText, labelTextA, labelTextB;
	private ImageView leftIcon, rightIcon, searchIcon;
	private EditText searchInput;
	private ImageView loadingSpinner;
	private RelativeLayout bottomLayout, footerLayout;
	
	//data objects
	private final ArrayList<Member2> members;
	private MemberListAdapter adapter;
	private ArrayList<Member2> selectedMembers;
	private RecyclerView recyclerView;
	
	//control parameters
	private int currentTab = 0;
	/**
	 * selectedCount tracks selectedMembers.size(). Every add and remove in this class is paired
	 * with ++ or --. selectionMode 0 is handled as single selection and any other value as multi.
	 * Long-press only starts a selection in mode 1.
	 */
	private int selectedCount, selectLimit, sectionIndex, selectionMode;
	private String communityName = "";
	private final MemberActionListener actionListener;
	private final boolean showLabelA, showLabelB, showSelectAll, showFilterOptions, showSearch, showFooter, showExtra;
	private ImageView searchButton;
	/**
	 * Not read here. It is only passed through to the listener.
	 */
	private final ArrayList<?> extras;
	private MemberSnapshot filter;

    /**
     * Only stores the configuration. No views exist until createView, and members is the same list
     * later given to the adapter.
     */
    public MemberSelectionPanel(Context context, ArrayList<Member2> members,
								MemberActionListener actionListener, int currentTab,
								boolean showLabelA, boolean showLabelB, boolean showSelectAll,
								ArrayList<?> extras, boolean showFilterOptions, boolean showSearch,
		boolean showFooter, boolean showExtra, MemberSnapshot filter) {
		this.context = context;
		this.members = members;
        this.currentTab = currentTab;
		this.actionListener = actionListener;
		this.showLabelA = showLabelA;
		this.showLabelB = showLabelB;
		this.showSelectAll = showSelectAll;
		this.extras = extras;
		this.showFilterOptions = showFilterOptions;
		this.showSearch = showSearch;
		this.showFooter = showFooter;
		this.showExtra = showExtra;
		this.filter = filter;

    }

    /**
     * Entries are removed from the end so the indices still to visit stay valid. Each removal
     * decrements selectedCount, so the count reaches 0 only if it matched the list size
     * beforehand.
     */
    public void clearSelection() {
        try {
            // Check if the list is not null and has items
            if (selectedMembers != null && selectedMembers.size() > 0) {
                // Loop through the list and remove selected members
                // Use a reverse loop to avoid issues with concurrent modification
                for (int i = (selectedMembers.size() - 1); i >= 0; i--) {
                    selectedMembers.get(i).setSelected(false);  // Unselect the member
                    selectedMembers.remove(i);  // Remove the member from the list
                    selectedCount--;  // Decrease the selected member count
                }
            }

            // Notify the adapter to refresh its state after changes
            resetAdapterState();

            // Hide the action elements (e.g., FAB, action text)
            setActionVisibility(sectionIndex, false);
        } catch (Exception e) {
            // Print any exception details to the log
            e.printStackTrace();
        }
    }

    /**
     * Each keystroke re-filters the adapter. Leading and trailing spaces are ignored, so "ann "
     * and "ann" give the same results.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence search, int position, int before, int beforeCount) {
            if (adapter != null) {
                // Perform filtering on the adapter with the trimmed search text
                adapter.getFilter().filter(search.toString().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg11, int arg22, int arg33) {
        }
    };

    /**
     * With search open, this closes it, restores the title and footer, and clears the text. The
     * cleared text makes the watcher re-filter with an empty query. With search closed, it acts as
     * back.
     */
    public void toggleSearch() {
        try {
            // Check if the search input field is visible
            if (searchInput.getVisibility() == View.VISIBLE) {
                // Hide the search input field and show the search icon and title
                searchInput.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchTitle.setVisibility(View.VISIBLE);

                // Make the footer visible
                setFooterVisible(true);

                // Change the search button icon
                searchButton.setImageResource(R.drawable.ic_search_24);

                // Clear any entered search text
                searchInput.setText("");

                // Hide the keyboard
                hideKeyboard();
            } else {
                // Notify the action listener that the back action was requested
                if (actionListener != null) {
                    actionListener.onBackRequested();
                }
            }
        } catch (Exception e) {
            // Print any exception details to the log
            e.printStackTrace();
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close the search input field or go back
            toggleSearch();
        }
    };

    /**
     * v is the search icon itself, hidden while the input field is open.
     */
    View.OnClickListener searchOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hide the search icon
            v.setVisibility(View.INVISIBLE);

            // Show the search input and hide the title
            searchInput.setVisibility(View.VISIBLE);
            searchTitle.setVisibility(View.INVISIBLE);

            // Hide the footer
            setFooterVisible(false);

            // Change the search button icon to the back icon
            searchButton.setImageResource(R.drawable.ic_arrow_back_24);
        }
    };

    public void setLoading(boolean show) {
        try {
            if (show) {
                // Show the loading spinner
                loadingSpinner.setVisibility(View.VISIBLE);

                // Create a rotate animation for the spinner
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // One full turn every 500 ms about the view's centre. It repeats until
                // clearAnimation is called.
                rotate.setDuration(500);
                rotate.setRepeatCount(Animation.INFINITE);

                // Start the rotation animation
                loadingSpinner.startAnimation(rotate);
            } else {
                // Clear the animation and hide the spinner
                loadingSpinner.clearAnimation();
                loadingSpinner.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Print any exception details to the log
            e.printStackTrace();
        }
    }

    /**
     * The footer is shown only on tabs 0 and 1. Any other tab forces it GONE regardless of show,
     * which also frees its layout space.
     */
    public void setFooterVisible(boolean show) {
        try {
            // Show or hide the footer based on the current tab and provided flag
            if (currentTab == 0 || currentTab == 1) {
                if (show) {
                    footerLayout.setVisibility(View.VISIBLE);
                } else {
                    footerLayout.setVisibility(View.GONE);
                }
            } else {
                footerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Print any exception details to the log
            e.printStackTrace();
        }
    }

    // Inflates the panel layout and wires up its views
    public View createView(int sectionIndex, String communityName, int selectLimit, int selectionMode) {
        // Hide the keyboard if it is open
        hideKeyboard();

        this.sectionIndex = sectionIndex;
        this.communityName = communityName;
        this.selectLimit = selectLimit;
        this.selectionMode = selectionMode;

        // Inflate the layout for this panel
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This throws outside the try, so a missing inflater fails the call instead of returning a
        // null view.
        Objects.requireNonNull(inflater);
        // With a null parent, the layout_* attributes on the layout's root are not applied until
        // the caller adds the view to a container.
        rootView = inflater.inflate(R.layout.members_header, null);
        try {
            // Initialize UI components
            searchTitle = rootView.findViewById(R.id.search_title);
            rightIcon = rootView.findViewById(R.id.left_icon);
            leftIcon = rootView.findViewById(R.id.right_icon);
            labelTextA = rootView.findViewById(R.id.label_txt_left);
            labelTextB = rootView.findViewById(R.id.label_txt_right);
            selectAllCheckBox = rootView.findViewById(R.id.select_checkbox);
            messageText = rootView.findViewById(R.id.message_text);
            searchInput = rootView.findViewById(R.id.search_input);
            // Initial state: search field, spinner, FAB and action text are hidden until search is
            // opened or something is selected.
            searchInput.setVisibility(View.INVISIBLE);
            searchIcon = rootView.findViewById(R.id.search_label);
            bottomLayout = rootView.findViewById(R.id.bottom_layout);
            loadingSpinner = rootView.findViewById(R.id.loading_spinner);
            loadingSpinner.setVisibility(View.INVISIBLE);
            fab = rootView.findViewById(R.id.fab);
            fab.setVisibility(View.INVISIBLE);
            actionText = rootView.findViewById(R.id.action_text);
            actionText.setVisibility(View.GONE);
            footerLayout = rootView.findViewById(R.id.footer_layout);
            searchButton = rootView.findViewById(R.id.search_btn);

            searchTitle.setVisibility(View.VISIBLE);

            // Set the title based on the current tab and selection mode
            if (currentTab == 0) {
                searchTitle.setText(selectionMode == 1 ? R.string.members_list_title : R.string.members_list_title_sing);
            } else if (currentTab == 1) {
                searchTitle.setText(selectionMode == 1 ? R.string.members_list_title : R.string.members_list_title_sing);
            } else if (currentTab == 2) {
                searchTitle.setText(R.string.members_list_title_send);
            }

            // Set the visibility of other UI components
            setFooterVisible(true);

            if (showLabelA) {
                leftIcon.setVisibility(View.GONE);
                labelTextA.setVisibility(View.GONE);
            } else {
                leftIcon.setVisibility(View.GONE);
                labelTextA.setVisibility(View.GONE);
            }

            if (showLabelB) {
                rightIcon.setVisibility(View.GONE);
                labelTextA.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.GONE);
                labelTextA.setVisibility(View.GONE);
            }

            if (showSelectAll) {
                selectAllCheckBox.setVisibility(View.VISIBLE);
                selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
            } else {
                selectAllCheckBox.setVisibility(View.GONE);
                labelTextB.setVisibility(View.GONE);
            }

            // labelTextB stays hidden whatever showSelectAll is.
            labelTextB.setVisibility(View.GONE);

            // Set OnClickListener for FAB or action text based on the section index
            if (sectionIndex == 1) {
                fab.setOnClickListener(fabClickListener);
            } else {
                actionText.setOnClickListener(fabClickListener);
            }

            // Set OnClickListener for the search icon and back button
            searchIcon.setOnClickListener(searchOpenListener);
            searchButton.setOnClickListener(backClickListener);

            // Set up the RecyclerView
            setupRecyclerView(rootView, sectionIndex);

            // Set the TextWatcher for the search input
            searchInput.addTextChangedListener(searchTextWatcher);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void setupRecyclerView(View rootView, int sectionIndex) {
        try {
            // Initialize the RecyclerView from the layout
            recyclerView = rootView.findViewById(R.id.list_view);

            // Initialize the adapter with context, members list, click listener, and section index
            adapter = new MemberListAdapter(context, members, this, sectionIndex);

            // Set the appropriate layout manager based on the section index
            if (sectionIndex == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            // Compute spacing and add item decoration for spacing between items
            int spacing = computeSpacing();
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, 0));

            // Disable change animations
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Without change animations, notifyItemChanged redraws a toggled row in place instead
            // of cross-fading the old and new holder.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            // Add the custom scroll listener
            recyclerView.addOnScrollListener(scrollListener);

            // Set the adapter for the RecyclerView
            recyclerView.setAdapter(adapter);

            // Add item touch listener to handle clicks and long clicks on items
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Initialize selectedMembers if no items are selected
                        if (selectedCount == 0) {
                            if (selectedMembers != null) {
                                selectedMembers.clear();
                            } else {
                                selectedMembers = new ArrayList<>();
                            }
                        }
                        // Toggle member selection based on selection mode
                        toggleMemberSelection(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // Handle long click only in multi-selection mode when nothing is selected
                        if (selectionMode == 1) {
                            if (selectedCount == 0) {
                                if (selectedMembers != null) {
                                    selectedMembers.clear();
                                } else {
                                    selectedMembers = new ArrayList<>();
                                }
                                toggleMemberSelection(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

            // Update tab colors based on the current tab
            updateTabColors(currentTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetAdapterState() {
        try {
            // Notify the adapter that the data set has changed
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The FAB hides on any vertical movement and comes back only once scrolling stops with at
     * least one member selected.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Show FAB when scrolling stops and something is selected
            if (newState == RecyclerView.SCROLL_STATE_IDLE && selectedCount != 0 && sectionIndex == 1) {
                if (fab != null) {
                    fab.show();
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Hide FAB when scrolling vertically
            if (dy != 0) {
                if (fab != null) {
                    fab.hide();
                }
            }
        }
    };


    /**
     * isAcceptingText is true only while a text field holds an input connection. HIDE_NOT_ALWAYS
     * leaves the keyboard up if the user opened it explicitly. Before createView, searchInput is
     * null and this does nothing.
     */
    public  void hideKeyboard() {
        try {
            // Get the InputMethodManager from the context
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Check if the keyboard is visible and hide it if necessary
            if (imm.isAcceptingText() && searchInput != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Select-all takes priority over individual picks. With neither, the listener is not called.
     * The listener gets the panel's own selectedMembers list, which later clicks and
     * clearSelection modify.
     */
    private void dispatchSelection() {
        try {
            if (selectAllCheckBox.isChecked()) {
                if (actionListener != null) {
                    actionListener.onSelectAllRequested(extras, showSearch, showFooter, showExtra, filter);
                }
            } else if (selectedCount != 0) {
                if (actionListener != null) {
                    // Notify the listener with the selected items
                    actionListener.onSelectionConfirmed(selectionMode, selectedMembers, extras, showFilterOptions, showSearch, showFooter, showExtra, filter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Section 1 uses the FAB's animated show and hide. Other sections toggle actionText. Hiding it
     * with INVISIBLE keeps its space so the header does not shift.
     */
    private void setActionVisibility(int sectionIndex, boolean showAction) {
        // Check if the current tab is not tab 2
        if (currentTab != 2) {
            try {
                if (showAction) {
                    // Show the appropriate action element based on the section index
                    if (sectionIndex == 1) {
                        // Check if the FAB (Floating Action Button) is not null and show it
                        if (fab != null) {
                            fab.show();
                        }
                    } else {
                        // Check if the actionText view is not null and make it visible
                        if (actionText != null) {
                            actionText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Hide the appropriate action element based on the section index
                    if (sectionIndex == 1) {
                        // Check if the FAB (Floating Action Button) is not null and hide it
                        if (fab != null) {
                            fab.hide();
                        }
                    } else {
                        // Check if the actionText view is not null and hide it
                        if (actionText != null) {
                            actionText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                // Print the stack trace if an exception occurs
                e.printStackTrace();
            }
        } else {
            try {
                if (showAction) {
                    // Show the appropriate action element based on the section index
                    if (sectionIndex == 1) {
                        // Check if the FAB (Floating Action Button) is not null and show it
                        if (fab != null) {
                            fab.show();
                        }
                    } else {
                        // Check if the actionText view is not null and make it visible
                        if (actionText != null) {
                            actionText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Hide the appropriate action element based on the section index
                    if (sectionIndex == 1) {
                        // Check if the FAB (Floating Action Button) is not null and hide it
                        if (fab != null) {
                            fab.hide();
                        }
                    } else {
                        // Check if the actionText view is not null and hide it
                        if (actionText != null) {
                            actionText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                // Print the stack trace if an exception occurs
                e.printStackTrace();
            }
        }
    }


    /**
     * Falls back to the base list_item_space if no size class matches or ScreenSize throws. Small
     * and normal screens share that base value.
     */
    private int computeSpacing(){
		
		int spaceinitial = context.getResources().getDimensionPixelSize(R.dimen.list_item_space);
		
		try {
			ScreenSize screenSize = new ScreenSize();
			if(screenSize.isSmallScreen(context) || screenSize.isNormalScreen(context)) {
				spaceinitial = context.getResources().getDimensionPixelSize(R.dimen.list_item_space);
			}else if(screenSize.isLargeScreen(context)) {
				spaceinitial = context.getResources().getDimensionPixelSize(R.dimen.list_item_space_l);
			}else if(screenSize.isXLargeScreen(context)) {
				spaceinitial = context.getResources().getDimensionPixelSize(R.dimen.list_item_space_xl);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return spaceinitial;

	}

	/**
	 * On tab 2 the header is replaced by the spinner before dispatching, and that spinner keeps
	 * turning until setLoading(false) is called. On other tabs the selection is dispatched with no
	 * UI change here.
	 */
	private void exitSelectionMode() {
		try {
			if(currentTab==2) {
				setActionVisibility(sectionIndex, false);
				if( sectionIndex == 1) {
					fab.setVisibility(View.INVISIBLE);
				}else {
					actionText.setVisibility(View.INVISIBLE);
				}
				searchTitle.setVisibility(View.GONE);
				searchIcon.setVisibility(View.GONE);
				setLoading(true);
			}
			dispatchSelection();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	
	View.OnClickListener fabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitSelectionMode();
		}
	};

	View.OnClickListener firstTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentTab != 0) {
				selectTab(0);
			}
		}
	};

	View.OnClickListener secondTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentTab != 1) {
				selectTab(1);
			}
		}
	};


	/**
	 * index is a position in the adapter's filtered list, not in members. A tap at or past its end
	 * is ignored. The action element appears only when the count goes from 0 to 1 and hides when
	 * it returns to 0. With selectLimit 1, the first pick dispatches at once instead.
	 */
	private void toggleMemberSelection(int index) {
		try {
			hideKeyboard();
			// Handle single selection mode
			if (selectionMode == 0) {
				toggleSingleSelection(index);
			} else {
				// Handle multi-selection mode
				setLoading(false);
				if (adapter.getFilteredMembers() != null && index < adapter.getFilteredMembers().size()) {
					if (adapter.getFilteredMembers().get(index).isSelected()) {
						// Unselect the member
						adapter.getFilteredMembers().get(index).setSelected(false);
						selectedMembers.remove(adapter.getFilteredMembers().get(index));
						selectedCount--;
						notifyItemChanged(index);
						if (selectedCount == 0) {
							setActionVisibility(sectionIndex, false);
						}
					} else {
						// Select the member
						adapter.getFilteredMembers().get(index).setSelected(true);
						selectedMembers.add(adapter.getFilteredMembers().get(index));
						selectedCount++;
						notifyItemChanged(index);
						if (selectedCount == 1) {
							if (selectLimit != 1) {
								setActionVisibility(sectionIndex, true);
							}
							if (selectLimit == 1) {
								exitSelectionMode();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single mode keeps at most one pick. A second pick adds the new member and then drops the
	 * oldest at index 0. For example, picking A and then B gives [A, B] with count 2, and the trim
	 * step leaves [B] with count 1.
	 */
	private void toggleSingleSelection(int index) {
		try {
			setLoading(false);
			if (adapter.getFilteredMembers() != null && index < adapter.getFilteredMembers().size()) {
				if (adapter.getFilteredMembers().get(index).isSelected()) {
					// Unselect the member
					adapter.getFilteredMembers().get(index).setSelected(false);
					selectedMembers.remove(adapter.getFilteredMembers().get(index));
					selectedCount--;
					notifyItemChanged(index);
					if (selectedCount == 0) {
						setActionVisibility(sectionIndex, false);
					}
				} else {
					// Select the member
					adapter.getFilteredMembers().get(index).setSelected(true);
					selectedMembers.add(adapter.getFilteredMembers().get(index));
					selectedCount++;
					notifyItemChanged(index);
					if (selectedCount == 1) {
						if (selectLimit != 1) {
							setActionVisibility(sectionIndex, true);
						}
						if (selectLimit == 1) {
							exitSelectionMode();
						}
					} else if (selectedCount > 1) {
						// Only allow one member to be selected in single mode
						try {
							if (selectedMembers != null && selectedMembers.size() > 0) {
								selectedMembers.get(0).setSelected(false);
								selectedMembers.remove(0);
								selectedCount--;
								resetAdapterState();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			onSelectAllChanged(isChecked);

		}
	};

	/**
	 * Checking clears individual picks first so the two kinds of selection never coexist. It then
	 * hides the list and shows the whole-community message. Unchecking goes back through
	 * selectTab(0), which also fires onFilterRequested.
	 */
	private void onSelectAllChanged(boolean isChecked){
		if (isChecked) {
			// Handle "Select All" checked
			clearSelection();
			currentTab = 3;
			selectAllCheckBox.setTextColor(context.getResources().getColor(R.color.selected_tint));
			tintImage(context, rightIcon, R.color.unselected_tint);
			tintImage(context, leftIcon, R.color.unselected_tint);
			setActionVisibility(sectionIndex, true);
			searchIcon.setVisibility(View.INVISIBLE);
			searchTitle.setVisibility(View.INVISIBLE);
			if (recyclerView != null) {
				recyclerView.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.INVISIBLE);
				messageText.setText((communityName != null && communityName.length() > 0) ?
						"Send message to all members and groups in " + communityName + " community" :
						"Send message to all members and groups in community");
				messageText.setVisibility(View.VISIBLE);
			}
			hideKeyboard();
		} else {
			// Handle "Select All" unchecked
			selectTab(0);
		}
	}

	/**
	 * Only tabs 0 and 1 are restyled, and other values leave the tints unchanged. Only a missing
	 * resource is caught here.
	 */
	private void updateTabColors(int tab) {
		try {
			switch (tab) {
				case 0:
					// Tab 0: highlight the left icon
					tintImage(context, leftIcon, R.color.selected_tint);
					tintImage(context, rightIcon, R.color.unselected_tint);
					selectAllCheckBox.setTextColor(context.getResources().getColor(R.color.unselected_tint));
					break;
				case 1:
					// Tab 1: highlight the right icon
					tintImage(context, rightIcon, R.color.selected_tint);
					tintImage(context, leftIcon, R.color.unselected_tint);
					selectAllCheckBox.setTextColor(context.getResources().getColor(R.color.unselected_tint));
					break;
			}
		} catch (Resources.NotFoundException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The selection is cleared before switching so no picks carry across tabs. Tab 0 fires
	 * onFilterRequested and tab 1 fires onTabRequested. Other values only restyle.
	 */
	private void selectTab(int tab) {
		try {
			// Clear selected items
			clearSelection();
			messageText.setVisibility(View.INVISIBLE);
			setActionVisibility(sectionIndex, false);
			currentTab = tab;

			// Update tab styles based on the selected tab
			updateTabColors(tab);

			if (tab == 0) {
				// Tab 0: Trigger member filtering
				if (actionListener != null) {
					actionListener.onFilterRequested(showLabelA, showLabelB, showSelectAll,
							extras, showSearch, showFooter, showExtra, filter);
				}
			} else if (tab == 1) {
				// Tab 1: Request a tab switch
				if (actionListener != null) {
					actionListener.onTabRequested(
							showLabelA, showLabelB, showSelectAll,
							extras, showSearch, showFooter, showExtra, filter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyItemChanged(int position) {
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}
	}

	/**
	 * Taps are handled by the touch listener added in setupRecyclerView. This callback does
	 * nothing.
	 */
	@Override
	public void onMemberClicked(Member2 item, int position) {

	}

	/**
	 * color is a color resource id, not a packed ARGB value. A null view is ignored.
	 */
	public static void tintImage(Context context, ImageView imageView, int color) {
		if (imageView != null) {
			try {
				imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, color)));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * A query with no matches shows the "No results found" message. Otherwise the message is
	 * hidden and its text emptied.
	 */
	@Override
	public void onResultsChanged(boolean hasResults) {
		if (hasResults) {
			messageText.setVisibility(View.INVISIBLE);
			messageText.setText("");
		} else {
			messageText.setText("No results found");
			messageText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Every callback hands back the panel's own flags, extras and filter unchanged.
     */
    public interface MemberActionListener {
        void onTabRequested(boolean showLabelA, boolean showLabelB, boolean showSelectAll,
							ArrayList<?> extras, boolean showSearch, boolean showFooter,
							boolean showExtra, MemberSnapshot filter);
        void onSelectAllRequested(ArrayList<?> extras, boolean showSearch, boolean showFooter,
								  boolean showExtra, MemberSnapshot filter);
        void onSelectionConfirmed(int selectionMode, ArrayList<Member2> selectedMembers,
								  ArrayList<?> extras, boolean showFilterOptions, boolean showSearch,
								  boolean showFooter, boolean showExtra, MemberSnapshot filter);
        void onFilterRequested(boolean showLabelA, boolean showLabelB, boolean showSelectAll,
							   ArrayList<?> extras, boolean showSearch, boolean showFooter,
							   boolean showExtra, MemberSnapshot filter);
        void onBackRequested();
	}
}
