package com.quanevik.qqdistrict.http;

public class HttpMethods {
    /**
     * GET 方式请求
     */
    public static final String GET_METHODS = "GET";

    /**
     * POST 方式请求
     */
    public static final String POST_METHODS = "POST";

    /**
     * JSON 方式请求
     */
    public static final String JSON_METHODS = "JSON";

    /**
     * DELETE 方式请求
     */
    public static final String DELETE_METHODS = "DELETE";

    /**
     * PUT 方式请求
     */
    public static final String PUT_METHODS = "PUT";
}
