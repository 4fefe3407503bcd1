package com.quaravel.roseslibrary.services;

import api.request.Endpoint;

/**
 * Fetches the login screen images for the screen size given in the "Size" extra, one per screen
 * shape, into the LoginImage folder.
 */
public class DownloadLoginImageService extends DownloadSplashImageService {

    @Override
    protected Endpoint endpoint() {
        return Endpoint.loginimage;
    }

    @Override
    protected String folder() {
        return "LoginImage";
    }

    @Override
    protected String prefix() {
        return "login";
    }
}
