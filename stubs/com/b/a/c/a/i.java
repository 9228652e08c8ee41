package com.b.a.c.a;

import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.List;

/** Stand-in for the async HTTP library's UrlEncodedFormBody (shrunk name). */
public class i extends UrlEncodedFormBody {
    public i(List<? extends NameValuePair> fields) {
        super(fields);
    }
}
