/*
 * Retrofit GET of any full URL, returning the raw response body.
 */
package app.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<ResponseBody> getData(@Url String url);
}
