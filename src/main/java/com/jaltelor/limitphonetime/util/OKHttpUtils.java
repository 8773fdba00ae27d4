/*
 * Holds an OkHttp client reference for making network requests.
 */
package com.jaltelor.limitphonetime.util;

import okhttp3.OkHttpClient;

/**
 * 网络请求
 */
public class OKHttpUtils {

    OkHttpClient mOkHttpClient;
}
