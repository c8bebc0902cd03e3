// Stand-in for cloudinary-android's admin API adapter, which cloudinary-core looks up by this name when a
// Cloudinary object is made (see MediaManager). The app calls no admin API, so it sends nothing.
package com.cloudinary.android;

import com.cloudinary.Api;
import com.cloudinary.api.ApiResponse;
import com.cloudinary.strategies.AbstractApiStrategy;

import java.util.Map;

public class ApiStrategy extends AbstractApiStrategy {

    @Override
    public ApiResponse callApi(Api.HttpMethod method, Iterable<String> uri, Map<String, ? extends Object> params, Map options) throws Exception {
        throw new UnsupportedOperationException("No admin API here");
    }

    @Override
    public ApiResponse callAccountApi(Api.HttpMethod method, Iterable<String> uri, Map<String, ? extends Object> params, Map options) throws Exception {
        throw new UnsupportedOperationException("No admin API here");
    }
}
