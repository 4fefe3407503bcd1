package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.AppStrings;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;

import com.quaravel.roseslibrary.library.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form to cancel user account
 */

public class CloseAccountFragment extends Fragment {

    private EditText currentPasswordField;
    private EditText confirmField;

    /**
     * onComplete leaves the form without closing; onAccountClosed follows a successful close. The
     * listener may be null.
     */
    public interface CloseAccountListener {
        /**
         * Notify the activity that this form is done
         */
        public void onComplete();

        /**
         * Notify the activity account has been closed
         */
        public void onAccountClosed();

        /**
         * Show & Hide the loading dialog view
         * <p>The progress parameter Will always be represented as a boolean value with <b>true</b> show the loading view and <b>false</b> hide the loading view</p>
         */
        public void setLoading(boolean progress);

        /**
         * Update the fragment title on the activity
         *
         * @param title     Title to be displayed on the activity
         */
        public void updateTitle(String title, boolean backIcon, boolean menuImage);
    }

    private CloseAccountListener listener;
    private int mode;

    /**
     * Execute a request to close account
     */
    private void submitCloseAccount(String password, String confirm) {

        new ApiTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (listener != null)
                    listener.setLoading(true);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = Integer.toString(jsonObject.getInt("status"));
                            if (status.equals("1")) {
                                if (listener != null)
                                    listener.onAccountClosed();
                            } else {
                                Toast.makeText(getActivity(), "Enter valid current password", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } finally {
                    // Hides the loading view on every outcome, balancing onPreExecute.
                    if (listener != null) {
                        listener.setLoading(false);
                    }

                }
            }
        }.execute(
                new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, Endpoint.closeaccount).build(),
                new ApiRequest(Endpoint.closeaccount).buildQuery(password,confirm));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Notify the listener that this form is done
     */
    public void notifyFinished() {

        try {

            if (listener != null)
                listener.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CloseAccountListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Validate the entered password before attempting to close the account
     */
    public void confirmCloseAccount() {
        try {
            String password = currentPasswordField.getText().toString().trim();
            if (password.length() < 6) {
                currentPasswordField.setError("Enter valid Password");
            } else {
                submitCloseAccount(currentPasswordField.getText().toString().trim(),confirmField.getText().toString().trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppLayouts.fragmentCloseAccount, container, false);

        if (listener != null) {
            // The title comes from a string resource and is set only if setListener was called
            // before the view is created.
            listener.updateTitle(getContext().getResources().getString(AppStrings.closeAccountTitle), true, false);
        }

        currentPasswordField = ((EditText) v.findViewById(AppIds.closeAccountPasswordInput));
        confirmField = ((EditText) v.findViewById(AppIds.closeAccountConfirmInput));

        return v;
    }
}
