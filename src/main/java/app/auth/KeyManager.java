/*
 * Every method turns a byte id into a string alias with toAlias and hands that alias to
 * KeyStoreUtils, so the same id always reaches the same keystore entry. generateKey picks an EC
 * P-256 or RSA-2048 pair by KeyType. sign picks the signature scheme from an algorithm string,
 * such as the one getAlgorithm reads back from the stored private key.
 */
package app.auth;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import android.util.Base64;

import util.Encoding;
import util.Signatures.SignatureAlgorithm;
import util.Logger;
import app.constant.KeyType;
import app.exception.CryptoException;

public abstract class KeyManager
{
  public static void deleteKey(byte[] id)
    throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
  {
    KeyStoreUtils.deleteKey(toAlias(id));
  }
  
  public static void generateKey(byte[] id, KeyType keyType)
    throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, CryptoException
  {
    // Any KeyType other than the two handled below falls through to a CryptoException, so a new
    // key type needs its own branch here.
    String alias = toAlias(id);
    if (keyType == KeyType.KEY_ECDSA256) {
      KeyStoreUtils.generateEcKeyPair(alias);
      return;
    }
    if (keyType == KeyType.KEY_RSA2048)
    {
    KeyStoreUtils.generateRsaKeyPair(alias);
    return;
    }
    throw new CryptoException("KeyType " + keyType + " not support.");
  }
  
  private static String toAlias(byte[] id)
  {
    return Encoding.encode(id);
  }
  
  public static String getAlgorithm(byte[] id)
    throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
  {
    return KeyStoreUtils.getPrivateKey(toAlias(id)).getAlgorithm();
  }
  
  public static PublicKey getPublicKey(byte[] id)
    throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
  {
    return KeyStoreUtils.getPublicKey(toAlias(id));
  }
  
  public static boolean containsKey(byte[] id)
  {
    // Any failure while opening or querying the keystore is logged and reported as false, so false
    // does not tell a missing key from an unreadable store.
    boolean contains = false;
    String alias = toAlias(id);
    try
    {
      contains = KeyStoreUtils.containsKey(alias);
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
    return contains;
  }
  
  // The key algorithm decides the signature scheme; unknown algorithms yield null
  public static byte[] sign(String algorithm, byte[] id, byte[] data)
    throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException, CertificateException
  {
    String alias = toAlias(id);
    // EC is tested before RSA. An EC signature comes back Base64-encoded without line breaks,
    // while the RSA branch returns the raw signature bytes, so callers get different encodings
    // depending on key type.
    if (algorithm.contains("EC")) {
      return Base64.encode(KeyStoreUtils.sign(alias, "SHA256withECDSA", data), Base64.NO_WRAP);
    }
    if (algorithm.contains("RSA")) {
      return KeyStoreUtils.sign(alias, SignatureAlgorithm.SHA256_PKCS1_1_5.getName(), data);
    }
    return null;
  }
}
