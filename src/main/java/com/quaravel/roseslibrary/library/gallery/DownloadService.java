/*
 * Retrofit GET whose @Url argument replaces the base URL on each call.
 */
package com.quaravel.roseslibrary.library.gallery;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadService {
    @GET
    Call<ResponseBody> download(@Url String fileUrl);
}
