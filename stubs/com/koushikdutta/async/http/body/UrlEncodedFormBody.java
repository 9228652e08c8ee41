package com.koushikdutta.async.http.body;

import com.koushikdutta.async.http.NameValuePair;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Stand-in for the async HTTP library's UrlEncodedFormBody: the fields encoded as application/x-www-form-urlencoded (UTF-8). */
public class UrlEncodedFormBody {
    public final byte[] data;

    public UrlEncodedFormBody(List<? extends NameValuePair> fields) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : fields) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
        }
        data = sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
