package com.mellelia.eng.alwayshome.base.http;

/**
 * The server's answer: code 0 on success, else msg tells why.
 */
public class BaseHttpResponse<T> {
    public int code;
    public String msg;
    public T data;
}
