package com.b.a.c.a;

/** Stand-in for the async HTTP library's StringPart: a text field of a multipart body. */
public class h extends e {
    public h(String name, String value) {
        super(name, value, null);
    }
}
