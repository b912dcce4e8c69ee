package com.ralmeria.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Builds a GET url: the base url followed by url-encoded query parameters. */
public class GetRequestBuilder {

    private final StringBuilder url;
    private boolean hasParameters;

    public GetRequestBuilder(String baseUrl) {
        url = new StringBuilder(baseUrl);
        hasParameters = baseUrl.contains("?");
    }

    public GetRequestBuilder appendParameter(String name, Object value) {
        url.append(hasParameters ? '&' : '?').append(encode(name)).append('=').append(encode(String.valueOf(value)));
        hasParameters = true;
        return this;
    }

    public String build() {
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
