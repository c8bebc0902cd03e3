package in.shopview.rpsarcade.retrofit;

import in.shopview.rpsarcade.interfaces.Api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance for FCM's send endpoint (Api.BASE_URL_FCM), with Gson for the request and the reply.
 */
public class RetrofitHelper {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Api.BASE_URL_FCM)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
