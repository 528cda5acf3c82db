package com.meldaren.wc.api;

import android.content.Context;
import android.util.Base64;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Forecast;
import com.meldaren.wc.domain.Home;
import com.meldaren.wc.domain.Installation;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.domain.PaginatedResponse;
import com.meldaren.wc.domain.Party;
import com.meldaren.wc.domain.Post;
import com.meldaren.wc.domain.User;
import com.meldaren.wc.domain.Version;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The game's REST API. The base URL is the api_url setting, read in init; every request carries
 * the logged user's email and password as Basic auth.
 */
public class API {
    private static String endpoint;
    private static Service service;

    public interface Service {
        @GET("/users/me")
        void me(Callback<User> callback);

        @PUT("/users/me")
        void saveUser(@Body User user, Callback<User> callback);

        @GET("/friends")
        void friends(Callback<Response> callback);

        @GET("/home")
        void home(Callback<Home> callback);

        @GET("/version")
        void version(Callback<Version> callback);

        @POST("/installations")
        void saveInstallation(@Body Installation installation, Callback<Installation> callback);

        @GET("/matches")
        void getMatches(Callback<PaginatedResponse<Match>> callback);

        @GET("/matches/{id}")
        void getMatch(@Path("id") Integer id, Callback<Match> callback);

        @POST("/forecasts")
        void saveForecast(@Body Forecast forecast, Callback<Forecast> callback);

        @GET("/parties")
        void getParties(@Query("page") int page, Callback<PaginatedResponse<Party>> callback);

        @GET("/parties/public")
        void getPublicParties(@Query("page") int page, @Query("q") String query, Callback<PaginatedResponse<Party>> callback);

        @GET("/parties/{id}")
        void getParty(@Path("id") Integer id, Callback<Party> callback);

        @DELETE("/parties/{id}")
        void deleteParty(@Path("id") Integer id, Callback<Party> callback);

        @GET("/parties/{id}/users")
        void getPartyUsers(@Path("id") Integer id, @Query("page") int page, Callback<PaginatedResponse<User>> callback);

        @POST("/parties/{id}/users")
        void invite(@Path("id") Integer id, @Body Map<String, List<Integer>> params, Callback<Party> callback);

        @POST("/parties/{id}/leave")
        void leaveParty(@Path("id") Integer id, @Body String empty, Callback<Party> callback);

        @POST("/parties")
        void addParty(@Body Party party, Callback<Party> callback);

        @PUT("/parties/{id}")
        void saveParty(@Path("id") Integer id, @Body Party party, Callback<Party> callback);

        @GET("/parties/{id}/posts")
        void getPosts(@Path("id") Integer id, Callback<PaginatedResponse<Post>> callback);
    }

    public static void init(Context context) {
        endpoint = context.getString(R.string.api_url);
        service = null;
    }

    public static Service call() {
        if (service == null) {
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            User user = AppSession.getLoggedUser();
                            if (user != null && user.getEmail() != null && user.getPassword() != null) {
                                String credentials = user.getEmail() + ":" + user.getPassword();
                                request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                            }
                        }
                    })
                    .build()
                    .create(Service.class);
        }
        return service;
    }
}
