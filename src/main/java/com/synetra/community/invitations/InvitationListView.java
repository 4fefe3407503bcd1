/*
 * Builds the invitations grid and keeps it in step with the invitation list it shares with the
 * adapter. createView must run first: it inflates the layout, creates the adapter and a
 * GridLayoutManager, and attaches scroll listeners; before that, insert, remove and refresh only
 * change the list or do nothing. Insert and remove edit the shared list and then send the matching
 * adapter notification. Scroll movement and the first visible position are reported to the
 * callback, and row button taps are passed on to it unchanged.
 */
package com.synetra.community.invitations;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.community.ViewIds;
import com.synetra.community.LayoutIds2;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class InvitationListView implements InvitationAdapter.InvitationActionListener {

    /**
     * idle is true when scrolling stops and false while it moves; scrolledPastTop is true once the
     * first visible item is past index 0.
     */
    public interface ListViewCallback {
        void onScrollStateChanged(boolean idle);
        void onTopStateChanged(boolean scrolledPastTop);
        void onDeclineRequested(Invitation invitation, int position);
        void onAcceptRequested(Invitation invitation, int position);
    }

    private View rootView;
    private RecyclerView recyclerView;
    private InvitationAdapter adapter;
    private GridLayoutManager layoutManager;
    private Context context;
    /**
     * Same list object the adapter receives, so edits here change what the adapter counts and
     * binds.
     */
    private ArrayList<Invitation> invitations;
    private ListViewCallback listener;

    public InvitationListView(Context context, ListViewCallback listener, ArrayList<Invitation> invitations) {
        this.context = context;
        this.invitations = invitations;
        this.listener = listener;
    }

    public View createView() {
        try {
            // Inflated with a null root, so the returned view has no layout params; the caller
            // supplies them when adding it.
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds2.invitationsList, null);
            recyclerView = rootView.findViewById(ViewIds.invitationsRecyclerView);
            adapter = new InvitationAdapter(context, invitations, this);
            layoutManager = new GridLayoutManager(context, computeSpanCount());
            recyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Turning off change animations makes changed rows redraw in place instead of
            // cross-fading.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 0 is RecyclerView.SCROLL_STATE_IDLE, so idle is reported only once scrolling
                    // stops; movement is reported from onScrolled.
                    if (newState == 0 && listener != null) {
                        listener.onScrollStateChanged(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only a nonzero vertical delta reports scrolling; a horizontal-only move
                    // sends nothing.
                    if (dy != 0 && listener != null) {
                        listener.onScrollStateChanged(false);
                    }
                    if (layoutManager != null && listener != null) {
                        // Reported on every scroll callback, not only on change: with item 3 first
                        // visible the callback gets true, and back at item 0 it gets false.
                        if (layoutManager.findFirstVisibleItemPosition() > 0) {
                            listener.onTopStateChanged(true);
                        } else {
                            listener.onTopStateChanged(false);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Forwards to the base class and reports nothing; it is registered in createView next to the
     * reporting listener.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void notifyItemInserted(int position) {
        try {
            if (adapter != null) {
                adapter.notifyItemInserted(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void notifyItemRemoved(int position) {
        try {
            if (adapter != null) {
                adapter.notifyItemRemoved(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new GridLayoutManager is built because the span count depends on orientation, which is
     * read from the context's resources rather than from config. createView must have run first,
     * since recyclerView is used without a null check.
     */
    public void updateLayout(Configuration config) {
        try {
            layoutManager = new GridLayoutManager(context, computeSpanCount());
            recyclerView.setLayoutManager(layoutManager);
            refreshList(false);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * scrollToPositionWithOffset(0, 0) puts item 0 flush with the top, whereas scrollToPosition
     * would only bring it into view.
     */
    public void refreshList(boolean scrollToTop) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (scrollToTop && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is edited before the notification so the adapter reads the new size; an
     * out-of-range position throws from add and is caught before any notification goes out.
     */
    public void insertInvitation(Invitation invitation, int position) {
        try {
            if (invitations != null) {
                invitations.add(position, invitation);
            }
            notifyItemInserted(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removing from the list first keeps the adapter's count in step with notifyItemRemoved; a bad
     * position throws and the notification is skipped.
     */
    public void removeInvitation(int position) {
        try {
            if (invitations != null) {
                invitations.remove(position);
            }
            notifyItemRemoved(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<Invitation> getInvitations() {
        return invitations;
    }

    // Grid columns chosen from the screen size class and the orientation.
    private int computeSpanCount() {
        // Stays 1 when no size class matches or a check throws. Normal or small screens give 1 in
        // portrait and 2 in landscape; large or xlarge give 2 in portrait and 3 in landscape.
        int spanCount = 1;
        try {
            ScreenSize screenSize = new ScreenSize();
            boolean portrait = isPortrait();
            if (screenSize.isNormalScreen(context) || screenSize.isSmallScreen(context)) {
                if (!portrait) {
                    spanCount = 2;
                }
            } else if (screenSize.isLargeScreen(context)) {
                spanCount = portrait ? 2 : 3;
            } else if (screenSize.isXLargeScreen(context)) {
                spanCount = portrait ? 2 : 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return spanCount;
    }

    private boolean isPortrait() {
        boolean portrait = true;
        try {
            // 1 is Configuration.ORIENTATION_PORTRAIT; any other value, undefined included, counts
            // as landscape, and a failure keeps the portrait default.
            portrait = context.getResources().getConfiguration().orientation == 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return portrait;
    }

    /**
     * The adapter calls these on taps, and they go on to the owner's callback with the same
     * invitation and position.
     */
    @Override
    public void onAccept(Invitation invitation, int position) {
        if (listener != null) {
            listener.onAcceptRequested(invitation, position);
        }
    }

    @Override
    public void onDecline(Invitation invitation, int position) {
        if (listener != null) {
            listener.onDeclineRequested(invitation, position);
        }
    }
}
