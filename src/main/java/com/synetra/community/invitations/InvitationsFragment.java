/*
 * Loads invitations from the server, shows them in a grid and sends accept and decline choices
 * back. Once its view exists it requests the list; the reply is parsed into Invitation objects and
 * handed to a new InvitationListView placed in the container. A tap travels from the adapter
 * through the list view to onAcceptRequested or onDeclineRequested, then to a request carrying the
 * invitation id; a non-null reply removes that row by id. The listener hears when requests start
 * and finish, when the list has loaded and when a member event should be sent.
 */
package com.synetra.community.invitations;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationsFragment extends Fragment implements InvitationListView.ListViewCallback {

    /**
     * onQueueChanged(true) is sent before each request and false after its reply is handled;
     * onInvitationsLoaded fires for any non-null list reply, even one whose status is not "1".
     */
    public interface InvitationsFragmentListener {
        void onQueueChanged(boolean busy);
        void onInvitationsLoaded();
        void onEventSent(String senderId, String senderName, String remark,
                         String actionName, String audience, String event);
    }

    private InvitationsFragmentListener listener;
    private LinearLayout container;
    /**
     * Null until the first list reply is handled; the add and remove paths check it and otherwise
     * do nothing.
     */
    private InvitationListView listView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentInvitations, container, false);
        // Holder that showInvitations fills with the list view.
        this.container = view.findViewById(ViewIds.invitationsContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh request goes out each time the view is created, so returning to the fragment
        // reloads the list.
        loadInvitations();
    }

    /**
     * Idle and top-of-list reports from the list view are ignored here.
     */
    @Override
    public void onScrollStateChanged(boolean topState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onTopStateChanged(boolean scrolledPastTop) {
    }

    /**
     * New invitations go in at position 0, the top of the grid; if no list is shown yet the
     * invitation is dropped.
     */
    public void addInvitation(String id, String date, String community, String communityName,
                              String description, String author, String dataStatus) {
        try {
            Invitation invitation = new Invitation();
            invitation.setId(id);
            invitation.setDate(date);
            invitation.setCommunity(community);
            invitation.setCommunityName(communityName);
            invitation.setDescription(description);
            invitation.setAuthor(author);
            invitation.setDataStatus(dataStatus);
            if (listView != null) {
                listView.insertInvitation(invitation, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new list view on each call and replaces whatever the container held, so the
     * previous adapter and scroll position are discarded. Only IndexOutOfBoundsException is caught
     * here.
     */
    public void showInvitations(ArrayList<Invitation> invitations) {
        try {
            listView = new InvitationListView(requireActivity(), this, invitations);
            View listContainerView = listView.createView();
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(listContainerView, listParams);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Status "1" with a "list" array gives one Invitation per object entry; non-object entries are
     * skipped and missing fields read as empty strings through optString. Any other status yields
     * an empty list. A null response shows a toast and skips onInvitationsLoaded, yet an empty
     * list is still shown.
     */
    private synchronized void handleInvitationsResponse(String response) {
        try {
            ArrayList<Invitation> invitations = new ArrayList<>();
            if (response != null) {
                JSONObject json = new JSONObject(response);
                // optString turns a numeric status 1 into "1", so both the number and the string
                // pass this exact comparison.
                if (json.optString("status").contentEquals("1")) {
                    JSONArray jsonArray = json.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                Invitation invitation = new Invitation();
                                invitation.setId(jsonObject.optString("id"));
                                invitation.setDate(jsonObject.optString("date"));
                                invitation.setCommunity(jsonObject.optString("community"));
                                invitation.setCommunityName(jsonObject.optString("communityname"));
                                invitation.setDescription(jsonObject.optString("description"));
                                invitation.setAuthor(jsonObject.optString("author"));
                                invitation.setDataStatus(jsonObject.optString("datastatus"));
                                invitations.add(invitation);
                            }
                        }
                    }
                }
                if (listener != null) {
                    listener.onInvitationsLoaded();
                }
            } else {
                Toast.makeText(requireActivity(), "Need Internet connection", Toast.LENGTH_SHORT).show();
            }
            showInvitations(invitations);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both outcomes of a non-null reply remove the row: status "1" also posts an event for the
     * invitation's community, while any other status shows an error toast first. A null reply only
     * shows a toast and leaves the row in place.
     */
    private synchronized void handleAcceptResponse(String response, Invitation invitation, int position) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").contentEquals("1")) {
                    if (listView != null) {
                        removeInvitation(invitation.getId());
                    }
                    // Arguments map in order to senderId, senderName, remark, actionName, audience
                    // and event: remark "Accept Invitation", actionName the community, audience
                    // "Everyone".
                    postMemberEvent("", "", "Accept Invitation", invitation.getCommunity(), "Everyone", "memberevent");
                } else {
                    Toast.makeText(requireActivity(), "Error in Processing", Toast.LENGTH_SHORT).show();
                    if (listView != null) {
                        removeInvitation(invitation.getId());
                    }
                }
            } else {
                Toast.makeText(requireActivity(), "Need Internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void handleDeclineResponse(String response, Invitation invitation, int position) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").contentEquals("1")) {
                    if (listView != null) {
                        removeInvitation(invitation.getId());
                    }
                    // Same as the accept event except for remark "Decline Invitation" and audience
                    // "Personal".
                    postMemberEvent("", "", "Decline Invitation", invitation.getCommunity(), "Personal", "memberevent");
                } else {
                    Toast.makeText(requireActivity(), "Error in Processing", Toast.LENGTH_SHORT).show();
                    if (listView != null) {
                        removeInvitation(invitation.getId());
                    }
                }
            } else {
                Toast.makeText(requireActivity(), "Need Internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The busy flag brackets the whole round trip: true before the request goes out, false only
     * after handleInvitationsResponse has rebuilt the list.
     */
    public synchronized void loadInvitations() {
        new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onQueueChanged(true);
                }
            }
            @Override
            protected void onPostExecute(String response) {
                handleInvitationsResponse(response);
                if (listener != null) {
                    listener.onQueueChanged(false);
                }
            }
        }.execute(
                new ApiUrl(ApiEndpoint.invitations, "invitations", AppUtils.displayName).buildUrl(),
                new ApiParams(ApiEndpoint.invitations).buildBody()
        );
    }

    /**
     * The request body carries only the invitation id. The row is found by that id when the
     * response arrives.
     */
    public synchronized void acceptInvitation(final Invitation invitation, final int position) {
        // invitation and position are captured as finals for the reply handler; further taps can
        // start more requests before this one returns, and each reply removes only its own id.
        new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onQueueChanged(true);
                }
            }
            @Override
            protected void onPostExecute(String response) {
                handleAcceptResponse(response, invitation, position);
                if (listener != null) {
                    listener.onQueueChanged(false);
                }
            }
        }.execute(
                new ApiUrl(ApiEndpoint.acceptinvitation, "acceptinvitation", AppUtils.displayName).buildUrl(),
                new ApiParams(ApiEndpoint.acceptinvitation).buildBody(invitation.getId())
        );
    }

    /**
     * Mirrors acceptInvitation for the decline endpoint, with the same busy bracketing; the reply
     * goes to handleDeclineResponse.
     */
    public synchronized void declineInvitation(final Invitation invitation, final int position) {
        new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onQueueChanged(true);
                }
            }
            @Override
            protected void onPostExecute(String response) {
                handleDeclineResponse(response, invitation, position);
                if (listener != null) {
                    listener.onQueueChanged(false);
                }
            }
        }.execute(
                new ApiUrl(ApiEndpoint.declineinvitation, "declineinvitation", AppUtils.displayName).buildUrl(),
                new ApiParams(ApiEndpoint.declineinvitation).buildBody(invitation.getId())
        );
    }

    public void updateLayoutForConfiguration(Configuration newConfig) {
        if (listView != null) {
            listView.updateLayout(newConfig);
        }
    }

    /**
     * Takes the first index whose id matches and removes it, so a row that moved since the tap,
     * for example after an insert at 0, is still found. No match leaves the list unchanged; a null
     * id throws and is caught.
     */
    public void removeInvitation(String id) {
        try {
            if (listView != null) {
                for (int i = 0; i < listView.getInvitations().size(); i++) {
                    if (id.contentEquals(listView.getInvitations().get(i).getId())) {
                        listView.removeInvitation(i);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards to the listener only; with no listener set the event is dropped.
     */
    public void postMemberEvent(String senderId, String senderName, String remark,
                                String actionName, String audience, String event) {
        if (listener != null) {
            listener.onEventSent(senderId, senderName, remark, actionName, audience, event);
        }
    }

    /**
     * Must be set before onViewCreated for the first load's busy and loaded notifications to reach
     * it.
     */
    public void setListener(InvitationsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Grid taps go straight to the network requests with no confirmation step between them.
     */
    @Override
    public void onDeclineRequested(Invitation invitation, int position) {
        declineInvitation(invitation, position);
    }

    @Override
    public void onAcceptRequested(Invitation invitation, int position) {
        acceptInvitation(invitation, position);
    }
}
