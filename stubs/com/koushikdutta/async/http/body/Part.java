package com.koushikdutta.async.http.body;

import java.io.File;

/** Stand-in for the async HTTP library's multipart Part: a field name with either a text value or a file. */
public class Part {
    public final String name, value;
    public final File file;

    public Part(String name, String value, File file) {
        this.name = name;
        this.value = value;
        this.file = file;
    }
}
