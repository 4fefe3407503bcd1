/*
 * Shows one conversation's details and member list, and sends the delete, complete and
 * member-removal requests for it. The host sets the ids with setConversationInfo before the view
 * is created. onViewCreated then posts the conversation request, and parseConversation fills the
 * header text views and hands an Account list to a MemberSelectionView placed in listContainer.
 * Each action button goes through a confirm method, a Yes/No dialog and onConfirmed, which posts
 * the matching request; the result handlers then either notify the DetailsListener or show a
 * toast. Progress and completion reach the host only through the optional callback, which is
 * null-checked at every use.
 */
package com.synetra.conversation.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.account.Account;
import app.meeting.net.Endpoint;
import app.meeting.net.EndpointUrl;
import app.meeting.net.PostRequestTask;
import app.meeting.net.QueryBuilder;
import com.synetra.R;
import com.synetra.messaging.ClsMemberDetailsActivity;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the SelectionCallback of the MemberSelectionView it builds in showMembers, so click,
 * selection and loading events from the list come back through the overrides below.
 */
public class ConversationDetailsFragment extends Fragment implements MemberSelectionView.SelectionCallback {

    /**
     * Both ids stay null until setConversationInfo runs. Every request method sends them as its
     * first two query values, and onViewCreated loads nothing while either is null.
     */
    private String conversationId;
    private String userId;
    /**
     * Optional host listener that may stay null, so each call site checks it first.
     */
    private DetailsListener callback;

    /**
     * Rebuilt on every showMembers call and null until the first non-empty member list arrives.
     * Until then setMembersLoading, reloadLayout, refreshMembers and refreshMembersAfterDelete do
     * nothing.
     */
    private MemberSelectionView membersAdapter;
    /**
     * parseConversation clears and refills this list instead of replacing it, so a list returned
     * by getMembers changes with each load.
     */
    private ArrayList<Account> members;
    /**
     * Holds the last value passed to showMemberCount, either from the server list length or from
     * the selection view.
     */
    private int memberCount;

    private TextView authorText;
    private TextView createdText;
    private TextView updatedText;
    private TextView membersText;
    private TextView createdSeparator;
    private ImageView statusIcon;

    private LinearLayout listContainer;

    /**
     * Host callbacks. onLoading brackets each network request, onFinished follows a successful
     * delete or complete, onShown follows entering delete mode, and onRefreshStateChanged relays
     * selection updates.
     */
    public interface DetailsListener {
        void onShown();
        void onFinished();
        void onLoading(boolean loading );
        void onRefreshStateChanged( boolean loadingCompleted, boolean animating );
    }

    /**
     * Must run before the view is created for onViewCreated to load automatically; a later call
     * only changes the ids used by later requests.
     */
    public void setConversationInfo( String convId, String usId ) {
        conversationId = convId;
        userId = usId;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCallback( DetailsListener listener ) {
        callback = listener;
    }

    @Override
    public void onLoadingChanged( boolean status ) {
        if(callback != null)  callback.onLoading(status);
    }

    @Override
    public void onItemClicked( View view, int position, Account member ) {
        Intent intent = new Intent( getActivity(), ClsMemberDetailsActivity.class );
        intent.putExtra( "com.synetra.messaging.EXTRA_SESSION", AppUtils.deviceToken );
        intent.putExtra( "com.synetra.messaging.EXTRA_BASEURL", AppUtils.baseUrl );
        intent.putExtra( "com.synetra.messaging.EXTRA_MEMBER_ID", member.getName() );
        intent.putExtra( "com.synetra.messaging.EXTRA_MEMBER_NAME", member.getEmail() );
        startActivity( intent );
    }

    @Override
    public void onSelectedCountChanged( int count ) {
        showMemberCount( count );
    }

    @Override
    public void onDeleteModeChanged( boolean status ) {
        if( status ) {
            if(callback != null) callback.onShown();
        }
    }

    @Override
    public void onSelectionCollected( String members ) {
        try{

            setMembersLoading(true,true);
            if( members != null && members.length() > 0 ) {
                deleteConversationMember( conversationId, userId, members );
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionUpdated( boolean status, boolean launchDeleteActivity ) {
       if( callback != null )
           callback.onRefreshStateChanged( status, launchDeleteActivity );
    }

    @Override
    public void onViewCreated( View v, Bundle savedInstanceState ) {
        super.onViewCreated(v,savedInstanceState);
        if(conversationId != null && userId != null ) {
            loadConversation(conversationId , userId);
        }
    }

    /**
     * Replaces any previous list with a new selection view built for memList. removeAllViews keeps
     * only one list in listContainer after repeated loads.
     */
    public void showMembers(ArrayList<Account> memList ) {
        try{

            membersAdapter = new MemberSelectionView( getActivity(), getContext() ,
                    this, memList );
            membersAdapter.setPendingAction("delete");

           View mview = membersAdapter.createView();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );


            listContainer.setVisibility(View.VISIBLE);
            listContainer.removeAllViews();
            listContainer.addView(mview, params );


        }
        catch (IndexOutOfBoundsException e ) {
            e.printStackTrace();
        }
    }
    public ArrayList<Account> getMembers() { return members;}
    /**
     * Passes the loading and animate flags to the selection view's clearSelection; does nothing
     * before the first list is shown.
     */
    public void setMembersLoading( boolean loadingMembers, boolean animate ) {

        try{

            if( membersAdapter != null ) {
                membersAdapter.clearSelection(loadingMembers,animate);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards a new configuration to the selection view, if one exists.
     */
    public void reloadLayout( Configuration currentConfig ) {
        if( membersAdapter != null ) {
            membersAdapter.reloadLayout( currentConfig );
        }
    }

    /**
     * These three public handlers only open a confirmation dialog; the request itself is sent from
     * onConfirmed after Yes.
     */
    public void onDeleteClicked() {
        confirmDeleteConversation();
    }
    public void onCompleteClicked() {
        confirmCompleteConversation();
    }
    public void onDeleteMembersClicked() {
        confirmDeleteMembers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        View fragLayout = inflater.inflate(R.layout.conversation_details_frag, container, false);

        listContainer = (LinearLayout) fragLayout.findViewById( R.id.listing_container);
        statusIcon = (ImageView) fragLayout.findViewById(R.id.status);
        authorText = (TextView) fragLayout.findViewById(R.id.author);
        createdText = (TextView) fragLayout.findViewById(R.id.createdDate);
        updatedText =  (TextView) fragLayout.findViewById(R.id.updatedDate);
        membersText = (TextView) fragLayout.findViewById(R.id.membersTxt);
        createdSeparator = (TextView) fragLayout.findViewById(R.id.seperator_createdDate );


        return fragLayout;
    }

    /**
     * The task hooks bracket the request with onLoading(true) and onLoading(false), and
     * parseConversation handles the reply. synchronized covers only building and starting the
     * task, not the reply. The parameter array holds the built URL and then the query from both
     * ids, the same shape the other request methods use.
     */
    public synchronized void loadConversation( String convId, String usId ) {
        PostRequestTask adminstrator = new PostRequestTask( AppUtils.requestTimeout )
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null) callback.onLoading(true);
            }

            @Override
            protected void onPostExecute( String result ) {
                parseConversation(result);
                if(callback != null) callback.onLoading(false);
            }
        };

        Endpoint searchEndpoint = Endpoint.conversation;
        EndpointUrl contactSearchUrl = new EndpointUrl(searchEndpoint, "conversation", AppUtils.deviceToken, AppUtils.baseUrl);
        String[] parameters = new String[]{ contactSearchUrl.buildUrl(), new QueryBuilder(searchEndpoint ).buildQuery(convId, usId )  };
        adminstrator.execute( parameters );
    }

    /**
     * A null result is taken as no connectivity and shows a toast, while a reply whose status is
     * not "1" changes nothing. On "1" the header is bound and, if a members array is present, the
     * count is shown and each entry becomes an Account.
     */
    private synchronized  void parseConversation( String result ) {
        try{

            if( result != null ) {
            JSONObject object = new JSONObject(result);
            String status = object.optString("status");
            ArrayList<Account> members = new ArrayList<Account>();
            if(status.contentEquals("1")) {

                bindDetails( object.optString("datastatus"),
                        object.optString("author"),
                        object.optString("created"),
                        object.optString("updated") );


                JSONArray list;
                list = object.optJSONArray("members");
                if(list != null ) {

                    // The count is shown even for an empty array. Zero gives the no-members text,
                    // but showMembers is not called, so the previously shown list stays in
                    // listContainer.
                    showMemberCount( list.length() );
                    if(list.length() > 0 ) {

                        JSONObject displayObj;
                        Account participant;

                        // Clearing and refilling keeps the same list object that getMembers
                        // returns.
                        if( this.members != null )  this.members.clear();
                        else this.members = new ArrayList<Account>();

                        for(  int i = 0; i < list.length(); i++ ) {

                            displayObj = list.optJSONObject(i);
                            participant = new Account();
                            // Field mapping read by both files: name holds the server id, email
                            // the display name, avatarUrl the online status and token the data
                            // status.
                            participant.setName(  displayObj.optString("id")  );
                            participant.setEmail( displayObj.optString("name") );

                            participant.setAvatarUrl( displayObj.optString("onlinestatus" ) );
                            participant.setToken( displayObj.optString("datastatus" ) );
                            // Every member starts inactive, so the adapter draws each row with the
                            // plain selectable background.
                            participant.setActive(false);
                            this.members.add(participant);

                        }
                        showMembers( this.members );
                    }
                }
            }
            }
            else Toast.makeText( getContext(), "Need Internet connection", Toast.LENGTH_SHORT ).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the delete request for the whole conversation; handleDeleteResult calls onFinished on
     * success.
     */
    private synchronized void deleteConversation( String convId, String usId ) {

        PostRequestTask adminstrator = new PostRequestTask( AppUtils.requestTimeout )
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null) callback.onLoading(true);
            }

            @Override
            protected void onPostExecute( String result ) {
                handleDeleteResult( result );
                if(callback != null) callback.onLoading(false);
            }
        };

        Endpoint searchEndpoint = Endpoint.deleteconversation;
        EndpointUrl contactSearchUrl = new EndpointUrl(searchEndpoint, "deleteconversation", AppUtils.deviceToken, AppUtils.baseUrl);
        String[] parameters = new String[]{ contactSearchUrl.buildUrl(), new QueryBuilder(searchEndpoint).buildQuery(convId, usId )  };
        adminstrator.execute( parameters );
    }

    /**
     * Posts the complete request for the conversation; handleCompleteResult calls onFinished on
     * success.
     */
    private synchronized void completeConversation( String convId, String usId ) {

        PostRequestTask adminstrator = new PostRequestTask( AppUtils.requestTimeout )
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null) callback.onLoading(true);
            }

            @Override
            protected void onPostExecute( String result ) {
                handleCompleteResult( result );
                if(callback != null) callback.onLoading(false);
            }
        };

        Endpoint searchEndpoint = Endpoint.completeconversation;
        EndpointUrl contactSearchUrl = new EndpointUrl(searchEndpoint, "completeconversation", AppUtils.deviceToken, AppUtils.baseUrl);
        String[] parameters = new String[]{ contactSearchUrl.buildUrl(), new QueryBuilder(searchEndpoint ).buildQuery(convId, usId )  };
        adminstrator.execute( parameters );
    }

    /**
     * Posts removal of the given members string as a third query value. Unlike the other requests,
     * onLoading(false) is sent before the reply is handled. On success the list string from the
     * reply goes to refreshMembers.
     */
    private synchronized void deleteConversationMember( String convId , String usId, String members ) {

        PostRequestTask adminstrator = new PostRequestTask( AppUtils.requestTimeout )
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null) callback.onLoading(true);
            }

            @Override
            protected void onPostExecute( String result ) {

                if(callback != null) callback.onLoading(false);
                handleMemberDeleteResult( result  );
            }
        };

        Endpoint searchEndpoint = Endpoint.deleteconversationmember;
        EndpointUrl contactSearchUrl = new EndpointUrl(searchEndpoint, "deleteconversationmember", AppUtils.deviceToken, AppUtils.baseUrl);
        String[] parameters = new String[]{ contactSearchUrl.buildUrl(),
                new QueryBuilder(searchEndpoint ).buildQuery( convId, usId , members )  };
        adminstrator.execute( parameters );
    }

    /**
     * Each header field is shown only when its value is non-empty; an empty value leaves that view
     * as the layout set it. The separator appears together with the updated date, not with the
     * created date.
     */
    private void bindDetails( String status , String author, String created, String updated ) {
        try{

            if( author  != null && author.length() > 0 ) {
                authorText.setVisibility( View.VISIBLE );
                authorText.setText( author );
            }
            if( created  != null && created.length() > 0 ) {
                this.createdText.setVisibility(View.VISIBLE);
                this.createdText.setText( created );
            }
            if( updated != null && updated.length() > 0 ) {
                this.createdSeparator.setVisibility(View.VISIBLE);
                this.updatedText.setVisibility(View.VISIBLE);
                this.updatedText.setText( updated );
            }
            if(status != null && status.length() > 0 ) bindStatusIcon( status, statusIcon );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For 3 this shows the members string followed by " [3]"; zero or a negative count shows the
     * no-members string. getString throws once the fragment is detached, and the catch only logs
     * that.
     */
    private void showMemberCount( int count ) {
        try{

            memberCount = count;
            membersText.setVisibility( View.VISIBLE );
            if( count > 0 )
                membersText.setText( getString( R.string.members) + " ["+count+"]" );
            else membersText.setText( getString( R.string.no_members) );

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching ignores case, so "Live" and "LIVE" both pick the live icon. An unknown value hides
     * the icon with INVISIBLE, which keeps its space in the layout.
     */
    private void bindStatusIcon( String status, ImageView statusIcon ) {
        if(status != null ) {
            if(statusIcon != null ) {
                statusIcon.setVisibility( View.VISIBLE );
                switch (status.toLowerCase()) {
                    case "active":
                        statusIcon.setImageResource(R.drawable.msg_status_active);
                        break;
                    case "live":
                        statusIcon.setImageResource(R.drawable.msg_status_live);
                        break;
                    case "draft":
                        statusIcon.setImageResource(R.drawable.msg_status_draft);
                        break;
                    case "complete":
                        statusIcon.setImageResource(R.drawable.msg_status_complete);
                        break;
                    case "inactive":
                        statusIcon.setImageResource(R.drawable.msg_status_inactive);
                        break;
                    default:
                        statusIcon.setVisibility( View.INVISIBLE );
                }
            }
        }
    }

    /**
     * Delete and complete both end in onFinished, and the host gets no other signal of which
     * action finished.
     */
    private void notifyDeleted( ) {
        if(callback != null )
            callback.onFinished();
    }
    private void notifyCompleted(  ) {
        if(callback != null )
            callback.onFinished();
    }

    /**
     * A null result shows the connectivity toast, and status "1" notifies the host and returns
     * before any toast is built. Any other status shows the retry toast; malformed JSON is only
     * logged.
     */
    private synchronized void handleDeleteResult( String result ) {
        try {

            Toast toast;
            if( result != null ) {
                JSONObject object = new JSONObject(result);
                String status = object.optString("status");
                if(status.contentEquals("1")) {
                    notifyDeleted();
                    return;
                }
                else toast = Toast.makeText( getContext(), "Unable to Delete, try again", Toast.LENGTH_SHORT );
            }
            else toast = Toast.makeText( getContext(), "Need Internet connection", Toast.LENGTH_SHORT );
            toast.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decision as handleDeleteResult: null gives the connectivity toast, "1" notifies and
     * returns, and any other status gives the retry toast.
     */
    private synchronized void handleCompleteResult( String result ) {

        Toast toast;
        try {

            if( result != null ) {
                JSONObject object = new JSONObject(result);
                String status = object.optString("status");
                if(status.contentEquals("1")) {
                    notifyCompleted();
                    return;
                }
                else toast = Toast.makeText( getContext(), "Unable to Complete, try again", Toast.LENGTH_SHORT );
            }
            else toast = Toast.makeText( getContext(), "Need Internet connection", Toast.LENGTH_SHORT );
            toast.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status "1" the reply must carry a "list" field. getString throws when it is missing, and
     * the catch logs that, so neither a refresh nor a toast happens.
     */
    private synchronized void handleMemberDeleteResult( String result ) {
        Toast toast;
        try {
            if( result != null ) {
                JSONObject object = new JSONObject(result);
                String status = object.optString("status");
                if(status.contentEquals("1")) {

                    String updatedMembers = object.getString("list");
                    refreshMembers( updatedMembers );
                    return;
                }
                else toast = Toast.makeText( getContext(), "Unable to Delete, try again", Toast.LENGTH_SHORT );
            }
            else toast = Toast.makeText( getContext(), "Need Internet connection", Toast.LENGTH_SHORT );
            toast.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes the list string from the reply to the selection view's removeMembers; does nothing if
     * no list has been shown.
     */
    private void refreshMembers(String updatedList) {

        if( membersAdapter != null ) {
            membersAdapter.removeMembers(updatedList);
        }

    }
    /**
     * Runs after Yes on the delete-members dialog and asks the selection view to collect the
     * current selection. The removal request itself is sent from onSelectionCollected.
     */
    private void refreshMembersAfterDelete( ) {
        try{
            if( membersAdapter != null )
                membersAdapter.collectSelected();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each confirm method gates on FileUtil.requestCount. Zero is treated as no connectivity and
     * only shows a toast; any other value opens the dialog with a key naming the action.
     */
    private void confirmDeleteMembers() {
        try{
            if( FileUtil.requestCount != 0) {
                showConfirmDialog( "deleteMembers",  getString(R.string.deleteMembersTxt ) );
            }
            else Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteConversation() {
        try{

            if( FileUtil.requestCount != 0) {
                showConfirmDialog( "deleteConversation", getString(R.string.deleteConversationTxt) );
            }
            else Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmCompleteConversation() {

        try{

            if( FileUtil.requestCount != 0) {
                showConfirmDialog( "completeConversation", getString(R.string.completeConversationTxt) );
            }
            else Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG).show();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the key passed through showConfirmDialog and checks requestCount a second time
     * before sending. An unknown key does nothing.
     */
    private void onConfirmed( String status ) {
        try {

            Toast toast;
            switch ( status ) {
                case "completeConversation":

                    if( FileUtil.requestCount != 0) completeConversation(conversationId, userId);
                    else {
                        toast = Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG);
                        toast.show();
                    }
                break;

                case "deleteConversation":
                    if( FileUtil.requestCount != 0) deleteConversation(conversationId, userId);
                    else {
                        toast = Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                case "deleteMembers":
                    if( FileUtil.requestCount != 0) refreshMembersAfterDelete();
                    else {
                        toast = Toast.makeText( getContext(), "Need Internet Access", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                default:
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setCancelable(false) blocks back and outside taps, so the user must choose Yes or No. Only
     * Yes closes the dialog and then passes status on to onConfirmed.
     */
    private void showConfirmDialog( final String status, String msg ) {

        try{
            AlertDialog.Builder removeConfirmationDialogBuilder =
                    new AlertDialog.Builder( getActivity() );

            removeConfirmationDialogBuilder
                    .setMessage( msg )
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ConversationDetailsFragment.this.onConfirmed( status );
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = removeConfirmationDialogBuilder.create();

            // show it
            alertDialog.show();
        }
        catch (Exception e) { e.printStackTrace(); }
    }


}
