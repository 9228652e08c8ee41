package com.koushikdutta.async.http;

/** Stand-in for the async HTTP library's BasicNameValuePair: a form field's name and value. */
public class BasicNameValuePair implements NameValuePair {
    private final String name, value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
