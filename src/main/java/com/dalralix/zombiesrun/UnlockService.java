/*
 * Hashes a password passed in by intent and sends the result back through the caller's Messenger.
 * onHandleIntent reads the "pwd" and "messenger" extras. getHashBundle wraps the PBKDF2 hash from
 * getHash in a Bundle under "hash", and that Bundle is sent in a Message. As an IntentService, it
 * handles queued intents one at a time on a worker thread.
 */
package com.dalralix.zombiesrun;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UnlockService extends IntentService {
    public final static String TAG = "UnlockService";
    public static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";

    public static final int PBKDF2_ITERATIONS = 1000;
    public static final int HASH_BYTE_SIZE = 24;

    private static final String SALT = "3061ed57d618cbe32c142b4c0c55a";


    public UnlockService() {
        super("UnlockService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        // fetch intent extras
        Messenger outMessenger = intent.getParcelableExtra("messenger");
        String pwd = intent.getStringExtra("pwd");

        // If the password is missing or empty, or there is no Messenger to reply on, the method
        // returns without sending anything, so the caller gets no reply at all.
        if (pwd == null || pwd.isEmpty() || outMessenger == null)
            return;

        // if we have both a password and a messenger, process the password
        try {
            Message msg = new Message();
            msg.setData(getHashBundle(pwd));
            outMessenger.send(msg);
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    private Bundle getHashBundle(String pwd) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("hash", getHash(pwd, SALT.getBytes()));
        return bundle;
    }

    static byte[] getHash(String password, byte[] salt) {
        SecretKeyFactory skf;
        PBEKeySpec spec;
        byte[] hash = null;

        try {
            // Key length is given in bits: 24 bytes times 8 is 192, so the encoded hash is 24
            // bytes long.
            spec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, HASH_BYTE_SIZE * 8);
            skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
            hash = skf.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // Returns null if either exception was caught; the Bundle then carries a null "hash".
        return hash;

    }
}
