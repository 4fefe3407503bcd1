/*
 * Retrofit endpoint that GETs whatever absolute URL is passed in.
 */
package app.download2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
