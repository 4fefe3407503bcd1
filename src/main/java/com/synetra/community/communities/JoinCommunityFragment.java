/*
 * Lets the user type a community number and join that community through an API request.
 * onViewCreated binds the input and button and attaches the click handler. A tap trims the input
 * and, if it is not empty, joinCommunity starts an ApiRequestTask whose pre- and post-execute
 * hooks surround the request with onQueueChanged(true) and onQueueChanged(false). The reply is
 * parsed as JSON: status "1" clears the input and reports success, any other status asks for a
 * valid number, and a null result is treated as no connection. The listener is set only through
 * setListener and may be null.
 */
package com.synetra.community.communities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synetra.community.LayoutIds2;
import com.synetra.community.ViewIds;
import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.util.AppUtils;

import org.json.JSONObject;

public class JoinCommunityFragment extends Fragment {

    private EditText communityNumberInput;
    private ImageView joinButton;

    private JoinCommunityListener listener;


    /**
     * Called from onPostExecute. A reply that is not valid JSON throws and is only printed, so the
     * user sees no message.
     */
    private synchronized void onJoinResponse(String result) {

        try {

            Toast toast = null;
            if (result != null) {

                JSONObject object = new JSONObject(result);
                // A missing status falls into the invalid-number branch, because optString does
                // not return null.
                String status = object.optString("status");
                if (status.contentEquals("1")) {
                    communityNumberInput.setText("");
                    // This toast is shown at once, so toast stays null and the shared show call
                    // below is skipped.
                    Toast.makeText(requireActivity(), "Joined Community", Toast.LENGTH_SHORT).show();
                    if (listener != null) {

                        listener.onJoinSuccess();
                    }

                } else {
                    toast = Toast.makeText(requireActivity(), "Provide a valid Community number", Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(requireActivity(), "Need Internet connection", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onJoinRequested(String number) {

        // The click handler has already trimmed the input, so whitespace-only input counts as
        // empty.
        if (number.length() > 0) {

            joinCommunity(number);
        } else {
            Toast.makeText(requireActivity(), "Provide Number to join a Community", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {

        try {
            communityNumberInput = view.findViewById(ViewIds.contentFrame);
            joinButton = view.findViewById(ViewIds.joinButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoinRequested(communityNumberInput.getText().toString().trim());
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupListeners();
    }

    public interface JoinCommunityListener {

        void onQueueChanged(boolean isQueued);
        void onJoinSuccess();
    }

    /**
     * The reply arrives later through onPostExecute, which calls onJoinResponse and then clears
     * the queued state.
     */
    public synchronized void joinCommunity(String number) {

        ApiRequestTask requestTask = new ApiRequestTask() {

            @Override
            protected void onPostExecute(String result) {

                onJoinResponse(result);
                if (listener != null) {
                    listener.onQueueChanged(false);

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onQueueChanged(true);

                }
            }
        };

        ApiEndpoint endpoint = ApiEndpoint.joincommunity;
        // The URL is built from the joincommunity endpoint, the same action name and
        // AppUtils.displayName; the request body carries only the number.
        requestTask.execute(new ApiUrl(endpoint, "joincommunity",
                AppUtils.displayName).buildUrl(), new ApiParams(endpoint).buildBody(number));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void setListener(JoinCommunityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching, because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(LayoutIds2.joinCommunity, container, false);
    }
}
