/*
 * Retrofit description of the video service's endpoints, built by SessionManager with a
 * main-thread callback executor. Each path starts with "/", so Retrofit resolves it against the
 * root of the base URL's host. The session cookie is added by SessionManager's interceptor, not by
 * these methods.
 */
package com.wb.goog.warnerbrosVOD.api.auth;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.wb.goog.warnerbrosVOD.api.models.Config;
import com.wb.goog.warnerbrosVOD.api.models.Movies;
import com.wb.goog.warnerbrosVOD.api.models.Session;
import com.wb.goog.warnerbrosVOD.api.models.Simple;
import com.wb.goog.warnerbrosVOD.api.models.VideoContent;

import java.util.List;

public interface ApiService {

    @POST("/me")
    @FormUrlEncoded
    Call<Session> login(@Field("access_token") String accessToken);

    @DELETE("/me/session")
    Call<Simple> logout();

    @GET("/me/videos/{video_id}")
    Call<VideoContent> getVideoContent(@Path("video_id") String id);

    @GET("/me/videos")
    Call<Movies> getMovies();

    @GET("/config")
    Call<List<Config>> getConfig();

    @FormUrlEncoded
    @POST("/me/password")
    Call<Simple> resetPassword(@Field("email") String email);

    /**
     * A POST with no body; the content id is placed in the path.
     */
    @POST("/me/videos/{content_id}/stream")
    Call<Simple> pingStreaming(@Path("content_id") String id);
}
