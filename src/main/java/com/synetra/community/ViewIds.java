package com.synetra.community;

/**
 * Class containing the view Ids
 * */
public final class ViewIds {
    /**
     * These ids must exist in the content layout, or lookups return null.
     */
    public final static int fragmentContainerId = R.id.fragmentContainer;

    public final static int progressBarId = R.id.progressBar;

    public final static int toolbarId = R.id.toolbar;
}
