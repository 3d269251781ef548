/*
 * Static helpers over the Android keystore create AES keys and EC or RSA signing pairs under a
 * string alias. They also read keys back, delete or test entries, sign data, and run encryption
 * and decryption with a stored secret key. Each keystore access opens a fresh KeyStore, loads it
 * with a null parameter and works inside a block synchronized on one shared lock, so keystore
 * operations from different threads do not interleave. Key generation needs API 23 for AES and EC.
 * Only RSA has a path for older platforms.
 */
package app.auth;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import app.exception.CryptoException;

public abstract class KeyStoreUtils {
    /**
     * This is the shared monitor for the keystore reads, writes and key generation in this class.
     * The cipher work in doCipher and the random bytes in generateRandomBytes run outside it.
     */
    private static final Object lock = new Object();

    // mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; an empty or null iv initialises without one
    private static byte[] doCipher(String alias, byte[] iv, byte[] data, String transformation, int mode) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is fetched under the lock, but a fresh Cipher is created and run outside it on
        // each call. The transformation must match the block mode and padding the key was made
        // with, for example AES/CBC/PKCS7Padding for keys from generateAesKey, or the keystore
        // refuses it.
        SecretKey secretKey = getSecretKey(alias);
        Cipher cipher = Cipher.getInstance(transformation);
        if (iv != null && iv.length > 0)
            cipher.init(mode, secretKey, new IvParameterSpec(iv));
        else
            cipher.init(mode, secretKey);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String alias, byte[] iv, byte[] data, String transformation) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(alias, iv, data, transformation, Cipher.DECRYPT_MODE);
    }

    public static void deleteKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Removes the entry under alias whether it holds a key pair or a secret key. The lock
        // keeps this from overlapping a generate or read of the same alias.
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        }
    }

    public static byte[] encrypt(String alias, byte[] iv, byte[] data, String transformation) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCipher(alias, iv, data, transformation, Cipher.ENCRYPT_MODE);
    }

    public static Key generateAesKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, CryptoException {
        synchronized (lock) {
            // Keystore-backed AES keys need API 23, so older devices get a CryptoException before
            // anything is created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)  throw new CryptoException("Current SDK version(" + Build.VERSION.SDK_INT + ") is not supported.");
            NoOpHelper.doNothing();
            // Randomized encryption is switched off so that encrypt may pass a caller-chosen iv,
            // which the keystore otherwise rejects when encrypting. The key permits only CBC with
            // PKCS7 padding.
            KeyGenParameterSpec keyGenParameterSpec = KeyGenSpecs.newKeySpecBuilder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding").setRandomizedEncryptionRequired(false).build();
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            return keyGenerator.generateKey();
        }
    }

    public static KeyPair generateEcKeyPair(String alias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, CryptoException {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)  throw new CryptoException("Current SDK version(" + Build.VERSION.SDK_INT + ") is not supported.");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            // prime256v1 is the P-256 curve. A signature must use one of the digests allowed
            // below, and KeyManager.sign uses SHA256withECDSA, which matches SHA-256.
            ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec("prime256v1");
            NoOpHelper.doNothing();
            KeyGenParameterSpec.Builder builder = KeyGenSpecs.newKeySpecBuilder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
            builder.setDigests("SHA-256", "SHA-512").setAlgorithmParameterSpec(ecGenParameterSpec);
            keyPairGenerator.initialize(builder.build());
            return keyPairGenerator.generateKeyPair();
        }
    }

    public static KeyPair generateRsaKeyPair(String alias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        synchronized (lock) {
            KeyPair keyPair = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                NoOpHelper.doNothing();
                KeyGenParameterSpec.Builder builder = KeyGenSpecs.newKeySpecBuilder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
                // The key is limited to signing and verifying with PKCS#1 v1.5 padding and SHA-256
                // or SHA-512. Signing with any other padding or digest fails at the keystore.
                builder.setKeySize(2048).setSignaturePaddings("PKCS1").setDigests("SHA-256", "SHA-512");
                keyPairGenerator.initialize(builder.build());
                keyPair = keyPairGenerator.generateKeyPair();
            } else {
                // Legacy path: the pair is created inside the keystore but not returned
                Context context = ContextHolder.getInstance().getContext();
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                // The self-signed certificate is valid for ten years from now.
                endDate.add(Calendar.YEAR, 10);
                // The older spec needs a Context and a self-signed certificate. Its subject common
                // name is the alias itself, so alias "abc" gives CN=abc, and every key gets serial
                // number 1. No purpose or digest limits are set on this path.
                KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias).setKeySize(2048).setSubject(new X500Principal(String.format("CN=%s, O=exampleorg", alias))).setSerialNumber(BigInteger.ONE).setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).build();
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(keyPairGeneratorSpec);
                keyPairGenerator.generateKeyPair();
            }
            // Below API 23 this returns null. Read the new pair back through getPrivateKey and
            // getPublicKey.
            return keyPair;
        }
    }

    public static PrivateKey getPrivateKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // KeyStore.getKey returns null when no entry has this alias, so callers get null
            // rather than an exception. The cast throws ClassCastException if the alias holds a
            // secret key.
            return (PrivateKey) keyStore.getKey(alias, null);
        }
    }

    public static PublicKey getPublicKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The public half is read from the certificate stored with the pair, because getKey on
            // a pair alias yields only the private key.
            return keyStore.getCertificate(alias).getPublicKey();
        }
    }

    public static SecretKey getSecretKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // This is the symmetric counterpart of getPrivateKey: it gives null for an unknown
            // alias and throws ClassCastException if the alias holds a private key.
            return (SecretKey) keyStore.getKey(alias, null);
        }
    }

    public static boolean containsKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // isKeyEntry is true for private-key and secret-key entries alike, so this cannot tell
            // an AES key from a signing pair.
            return keyStore.isKeyEntry(alias);
        }
    }

    public static byte[] generateRandomBytes(int length) {
        // This runs without the lock and does not touch the keystore. A length of zero gives an
        // empty array, and a negative length throws NegativeArraySizeException.
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    public static byte[] sign(String alias, String algorithm, byte[] data) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            // algorithm is a JCA signature name such as SHA256withECDSA. It must agree with the
            // key type and with the digest and padding fixed at generation, or initSign or sign
            // throws.
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        }
    }
}
