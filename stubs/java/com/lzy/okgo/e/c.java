/*
 * Stand-in for OkGo's POST request (obfuscated com.lzy.okgo.e.c, an outside library no registry serves);
 * made by OkGo.a(url). See com.lzy.okgo.e.a and e.b.
 */
package com.lzy.okgo.e;

public class c extends b<c> {

    public c(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
