package com.syvinor.applocker.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.syvinor.applocker.utils.FingerprintListener;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private static final String TAG = "FingerprintHandler";
    private static final String KEY_NAME = "app_lock_fingerprint_key";
    private final FingerprintListener listener;
    private KeyStore keyStore;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Activity activity) {
        listener = (FingerprintListener) activity;
    }

    public void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // A failure is only logged. cipherInit then fails and no authentication starts.
            Log.e(TAG, "generateKey: " + e);
        }
    }

    public boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The keystore is loaded again so the key generated under KEY_NAME can be read.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Any failure here, including a keystore that never loaded, makes this return false,
            // and the caller then skips startAuth.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cipherInit: " + e);
            return false;
        }
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Each start gets a new signal, so stopAuth cancels only the latest authentication.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /** Stops listening to the sensor; the lock screen starts it again when it resumes. */
    public void stopAuth() {
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        listener.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onAuthenticationSucceeded(result);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match arrives here with no message, so a fixed text is passed on.
        listener.onAuthenticationFailed("Fingerprint not recognized. Try again.");
    }
}
