/*
 * Retrofit interface with a single GET call that fetches the mobile app configuration, sending
 * caller-supplied query parameters.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPConfiguration;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface MobileAppService {

	@GET("web/mobileapp")
	Call<ASAPConfiguration> fetchMobileConfig(@QueryMap Map<String, String> params);


}
