package com.google.firebase.iid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId: this install's push token, made once and kept in
 * a file (no push service behind it).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        File file = new File(System.getProperty("java.io.tmpdir"), "ppob-fcm-token");
        try {
            if (file.exists()) return new String(Files.readAllBytes(file.toPath()), "UTF-8");
            String token = UUID.randomUUID().toString();
            Files.write(file.toPath(), token.getBytes("UTF-8"));
            return token;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
