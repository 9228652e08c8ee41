package com.koushikdutta.async.http.body;

/** Stand-in for the async HTTP library's StringPart: a text field of a multipart body. */
public class StringPart extends Part {
    public StringPart(String name, String value) {
        super(name, value, null);
    }
}
