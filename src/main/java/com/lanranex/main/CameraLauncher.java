/*
 * Packs camera launch options into a Bundle and starts ClsCam2Activity from a host activity. The
 * constructor stores the request codes and the result flag. It also writes photos_dir into the
 * shared static ViewUtil.baseDir, which the camera activity later reads to build its photo folder,
 * so an instance must be built before any launch. Each launch method builds CaseState and/or
 * NotificationSettings objects and puts them under fixed keys next to the "defaultMode" string. It
 * then hands the Bundle to startCameraActivity, which picks between a plain start and a start for
 * result.
 */
package com.lanranex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.camera.capture.CaseState;
import app.camera.NotificationSettings;

public class CameraLauncher {

    Context context;
    Activity activity;
    /**
     * Request codes are used only when returnResult is true, and both must be nonzero for a result
     * launch.
     */
    int captureRequestCode, videoRequestCode;
    boolean returnResult;

    public CameraLauncher(Context context, Activity activity, String photos_dir, boolean returnResult, int captureRequestCode, int videoRequestCode) {
        this.context = context;
        this.activity = activity;
        // Static and shared: a second CameraLauncher overwrites the folder for every later launch
        // in the process.
        ViewUtil.baseDir = photos_dir;
        this.returnResult = returnResult;
        this.captureRequestCode = captureRequestCode;
        this.videoRequestCode = videoRequestCode;
    }

    /**
     * A result launch needs returnResult true and both request codes nonzero; otherwise the
     * activity is started without a result. In both cases the Bundle carries getResFromActivity,
     * so the activity knows whether to call setResult. A null Bundle launches nothing in either
     * branch, and any exception is printed and dropped.
     */
    private void startCameraActivity(Activity activity, Bundle b) {
        try {
            Intent intent = new Intent(activity, ClsCam2Activity.class);
            if (returnResult && captureRequestCode != 0 && videoRequestCode != 0) {
                if (b != null) {
                    b.putBoolean("getResFromActivity", returnResult);
                    intent.putExtras(b);
                    String mode = b.getString("defaultMode");
                    int requestCode = captureRequestCode;
                    // Example: mode "VideoMode" with codes 1 and 2 starts for result with 2. Any
                    // other mode, including a null mode or a different case of the same word, uses
                    // 1.
                    if (mode != null && mode.contentEquals("VideoMode"))
                        requestCode = videoRequestCode;
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (b != null) {
                    b.putBoolean("getResFromActivity", returnResult);
                    intent.putExtras(b);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only capture settings; VideoModeFeatures is absent, so the camera activity's video
     * settings stay null.
     */
    public void launchCapture(
            //Parameters For Camera Mode
            String mode,
            //Parmeters for Case State Class

            boolean selected, boolean isexpanded, boolean ispined, int currentpage, boolean canreduce,
            boolean loading,
            int viewtypes, boolean isscrolling, int viewType, int topdiff,
            int page, boolean checkCenterItemPostion, boolean setspaceforheader, boolean isBottomLast, boolean istop, boolean errorView, boolean networkcall) {
        try {
            CaseState caseState = buildCaptureFeatures(selected, isexpanded, ispined, currentpage, canreduce, loading,
                    viewtypes, isscrolling, viewType, topdiff, page, checkCenterItemPostion, setspaceforheader, isBottomLast, istop, errorView, networkcall);
            Bundle b = new Bundle();
            b.putString("defaultMode", mode);
            // ClsCam2Activity reads this object back under the same key and casts it to CaseState.
            b.putSerializable("CaptureModeFeatures", caseState);
            startCameraActivity(activity, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends both settings objects, so whichever fragment the mode selects finds its settings in
     * the extras.
     */
    public void launchCaptureAndVideo(
            //Parameters For Camera Mode
            String mode,
            //Parameters For Notification Settings Class
            boolean isnotification, boolean isvibrate, boolean issound, boolean isquiet,
            //Parmeters for Case State Class
            boolean selected, boolean isexpanded, boolean ispined, int currentpage, boolean canreduce,
            boolean loading,
            int viewtypes, boolean isscrolling, int viewType, int topdiff,
            int page, boolean checkCenterItemPostion, boolean setspaceforheader, boolean isBottomLast, boolean istop, boolean errorView, boolean networkcall) {
        try {
            NotificationSettings videoFeatures = buildVideoFeatures(isnotification, isvibrate, issound, isquiet);
            CaseState caseState = buildCaptureFeatures(selected, isexpanded, ispined, currentpage, canreduce, loading,
                    viewtypes, isscrolling, viewType, topdiff, page, checkCenterItemPostion, setspaceforheader, isBottomLast, istop, errorView, networkcall);
            Bundle b = new Bundle();
            b.putString("defaultMode", mode);
            b.putSerializable("CaptureModeFeatures", caseState);
            b.putSerializable("VideoModeFeatures", videoFeatures);
            startCameraActivity(activity, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only video settings; CaptureModeFeatures is absent, so a later switch to capture runs
     * with null capture settings.
     */
    public void launchVideo(
            //Parameters For Camera Mode
            String mode,
            //Parameters For Notification Settings Class
            boolean isnotification, boolean isvibrate, boolean issound, boolean isquiet) {
        try {
            NotificationSettings videoFeatures = buildVideoFeatures(isnotification, isvibrate, issound, isquiet);
            Bundle b = new Bundle();
            b.putString("defaultMode", mode);
            b.putSerializable("VideoModeFeatures", videoFeatures);
            startCameraActivity(activity, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parameters reach setters by position, not by name. For example, selected goes to setLoaded,
     * ispined to setSelected, loading to setPinned and viewType to setTotalCount. Keep the
     * argument order in the launch methods in step with this list. A setter exception is printed,
     * and the partly filled object is still returned.
     */
    public CaseState buildCaptureFeatures(
            boolean selected, boolean isexpanded, boolean ispined, int currentpage, boolean canreduce,
            boolean loading,
            int viewtypes, boolean isscrolling, int viewType, int topdiff,
            int page, boolean checkCenterItemPostion, boolean setspaceforheader, boolean isBottomLast, boolean istop, boolean errorView, boolean networkcall) {
        CaseState caseState = new CaseState();
        try {
            caseState.setLoaded(selected);
            caseState.setExpanded(isexpanded);
            caseState.setSelected(ispined);
            caseState.setPageIndex(currentpage);
            caseState.setChecked(canreduce);
            caseState.setPinned(loading);
            caseState.setViewMode(viewtypes);
            caseState.setFlagged(isscrolling);
            caseState.setTotalCount(viewType);
            caseState.setScrollOffset(topdiff);
            caseState.setPageCount(page);
            caseState.setPaused(checkCenterItemPostion);
            caseState.setRefreshing(setspaceforheader);
            caseState.setArchived(isBottomLast);
            caseState.setHidden(istop);
            caseState.setLocked(errorView);
            caseState.setDirty(networkcall);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return caseState;
    }

    /**
     * isquiet is stored through setAutoSync. As above, a failure still returns the partly set
     * object.
     */
    public NotificationSettings buildVideoFeatures(boolean isnotification, boolean isvibrate, boolean issound, boolean isquiet) {
        NotificationSettings videoFeatures = new NotificationSettings();
        try {
            videoFeatures.setNotifications(isnotification);
            videoFeatures.setVibrate(isvibrate);
            videoFeatures.setSound(issound);
            videoFeatures.setAutoSync(isquiet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return videoFeatures;
    }

}
