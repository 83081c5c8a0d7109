/*
 * Reply object for the web page, with a status code and an optional result filled through the two
 * setters.
 */
package com.selronia.jsinteract;

/**
 * 返回给网页的应答：{"code":"success","result":...}
 */
public class NativeResponse {
    private String code;
    private Object result;

    public void setCode(String code) {
        this.code = code;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
