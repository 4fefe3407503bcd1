/*
 * Lets the user type a member entry, sends it to the chat's newmember endpoint and reports the
 * outcome to a host-supplied MemberCallback. onCreateView binds the input, its layout and the send
 * button, and onViewCreated wires the button to submitMember and clears the field error on each
 * edit. submitMember starts addMember, whose background task wraps the request in
 * onQueueChanged(true) and onQueueChanged(false). The task hands the reply to handleResponse,
 * which calls sendInvitation and postEvent, shows a field error or reports onFailure. setChatId
 * and setCallback are expected before a send; a missing callback is skipped.
 */
package com.synetra.community.invitations2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synetra.community.LayoutIds2;
import com.synetra.community.StringIds;
import com.synetra.community.ViewIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.util.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMemberFragment extends Fragment {



    /**
     * These view references are bound in onCreateView and stay null until then; onViewCreated
     * relies on them being set.
     */
    private ImageView sendButton;
    private EditText memberInput;
    private TextInputLayout inputLayout;
    /**
     * Chat this fragment adds members to; it is sent as the second request value and reused as the
     * guid argument of onMemberEvent.
     */
    private String chatId;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Confirms the send, forwards the invite to the callback and clears the input. maxId is the
     * 14-digit timestamp text and its long value, which fits because a long holds 19 digits. If
     * timestamp() returns an empty string, parseLong throws, the catch swallows it and the input
     * is not cleared.
     */
    private void sendInvitation(List<String> members,String guid,String members2) {
        try {
            Toast.makeText(requireActivity(), "Invitation Sent", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                String maxId = AppUtils.timestamp();
                long maxIdValue = Long.parseLong(maxId);
                String sentAt = AppUtils.formatDateTime();
                // The same formatted time is passed for both sentAt arguments, with receiver type
                // 0.
                callback.onInvite(members, members2, guid, maxIdValue, maxId, sentAt, sentAt, 0);
            }
            memberInput.setText("");
        } catch (Exception nm) {
            nm.printStackTrace();
        }
    }

    /**
     * Reads the server reply: null means the request failed, status "1" means success and any
     * other status marks the entry invalid.
     */
    private synchronized void handleResponse(String response,String member) {
        try {
            if (response != null) {

                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.optString("status");
                if (status.contentEquals("1")) {

                    String guid = jsonObject.optString("datastatus");
                    // getJSONArray throws if list is missing, which lands in the catch with no
                    // message to the user.
                    JSONArray phoneno = jsonObject.getJSONArray("list");
                    StringBuilder builder = new StringBuilder();
                    if (phoneno.length() > 0) {
                        // Joins the list with commas and trims the trailing one, so ["a","b"]
                        // becomes "a,b"; the joined text reaches the callback as a single list
                        // element.
                        for (int s = 0; s < phoneno.length(); s++) {
                            builder.append(phoneno.getString(s));
                            builder.append(",");
                        }
                        if (builder.length() > 0) {
                            builder = new StringBuilder(builder.substring(0, builder.length() - 1));
                        }

                    }

                    if (builder.length() > 0) {
                        sendInvitation(Collections.singletonList(builder.toString()),guid,member);
                        postEvent(builder.toString(),"","New Member",chatId,"Personal","memberevent");
                    } else {
                        Toast.makeText(requireActivity(), "Error in processing",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showInvalidError();
                }
            } else {
                if (getCallback() != null)
                    getCallback().onFailure();
            }
        } catch (Exception n) {
            n.printStackTrace();
        }
    }

    private void showInvalidError() {
        try {
            if (inputLayout != null)
                inputLayout.setError("Enter valid member details");
        } catch (Exception nm) {
            nm.printStackTrace();
        }
    }




    /**
     * Runs the request off the main thread. Progress starts in onPreExecute and ends in
     * onPostExecute after the reply is handled, so the callback sees true, then the invite or
     * error, then false.
     */
    public synchronized void addMember(String member, String chat) {
        new ApiRequestTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (getCallback() != null)
                    getCallback().onQueueChanged(true);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResponse(s, member);
                if (getCallback() != null)
                    getCallback().onQueueChanged(false);
            }
        }.execute(new ApiUrl(ApiEndpoint.newmember, "newmember", AppUtils.displayName).buildUrl(), new ApiParams(ApiEndpoint.newmember).buildBody(member, chat));
    }










    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitMember();
                }
            });
            memberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (inputLayout.isErrorEnabled())
                        inputLayout.setError("");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception nm) {
            nm.printStackTrace();
        }
    }

    /**
     * Trims the input, hides the keyboard and sends it with the current chatId; blank input only
     * shows a toast. It returns false in every path.
     */
    public boolean submitMember() {
        try {
            String member = memberInput.getText().toString().trim();
            if (member.length() > 0) {
                AppUtils.hideKeyboard(getActivity(),memberInput.getWindowToken());
                addMember(member,chatId);
            } else {
                Toast.makeText(requireActivity(), requireActivity().getResources().getString(StringIds.enterMember), Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards a member event to the callback. handleResponse passes the joined list as user, an
     * empty admin, the chatId as guid, and fixed flag, message and event texts.
     */
    public void postEvent(String user,String admin,String flag , String guid,String message,String event) {
        if (getCallback() != null)
            getCallback().onMemberEvent(user,admin,flag, guid,message,event);
    }








    private MemberCallback callback;

    public MemberCallback getCallback() {
        return callback;
    }

    public void setCallback(MemberCallback callback) {
        this.callback = callback;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }


    /**
     * Host-side hooks: onQueueChanged toggles progress around each request, onInvite and
     * onMemberEvent follow a success, and onFailure follows a null reply.
     */
    public interface MemberCallback {
        void onInvite(List<String> members,String member,String guid,long maxId,String maxId2,String sentAt,String sentAtDisplay,int recieverType);
        void onFailure();
        void onQueueChanged(boolean showProgress);

        void onMemberEvent(String user, String admin, String flag, String guid, String message, String event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentAddMember, container, false);
        memberInput = view.findViewById(ViewIds.memberInput);
        inputLayout = view.findViewById(ViewIds.memberInputLayout);

        sendButton = view.findViewById(ViewIds.sendButton);
        return view;
    }
}
