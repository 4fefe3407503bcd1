/*
 * Owns a DeviceListController, serves as its listener, and forwards only the chosen device to a
 * DeviceSelectionListener; the other controller callbacks do nothing. The controller is built on
 * the first createView call and reused after that.
 */
package com.synetra.meetings.devices;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import app.call.model.DeviceInfo;

import java.util.ArrayList;

public class DeviceListView implements DeviceListController.DeviceListListener {

    public interface DeviceSelectionListener {
        void onDeviceSelected(DeviceInfo d, String tag);
    }

    private Context context;
    private DeviceSelectionListener listener;
    private DeviceListController controller;

    public DeviceListView(Context ctx, DeviceSelectionListener listener) {
        this.context = ctx;
        setListener(listener);
    }

    private void setListener(DeviceSelectionListener listener) {
        this.listener = listener;
    }

    public DeviceSelectionListener getListener() {
        return listener;
    }


    @Override public void onSelectionCleared() {}

    public View createView(ArrayList<DeviceInfo> devices) {
        // Later calls rebuild the view from the existing controller, so the devices list passed in
        // is ignored.
        if (controller != null) return controller.createView();
        controller = new DeviceListController(context, this, devices);
        controller.setSelectionTag("");
        return controller.createView();
    }



    @Override public void onItemsChanged(boolean hasItems) {}
    @Override public void onScrollIdle(boolean idle) {}
    @Override public void onScrolledFromTop(boolean scrolledFromTop) {}


    public void clearSelection() {
        try { if (controller != null) controller.clearSelection(); } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onDeviceChosen(DeviceInfo device, String tag) {
        if (getListener() != null) getListener().onDeviceSelected(device, tag);
    }

    /**
     * Rebuilds the layout on every configuration change, whatever field of newConfig changed.
     */
    public void onConfigurationChanged(Configuration newConfig) {


        try { if (controller != null) controller.updateLayoutForOrientation(); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The single selected device goes to the listener first; clearSelection then refreshes the
     * rows so the cleared flag shows.
     */
    public void completeSelection(String selectionTag) {

        if (controller != null) controller.completeSingleSelection(selectionTag);
        clearSelection();
    }
}
