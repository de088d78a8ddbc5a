/*
 * Computes and checks message digests with java.security, giving hex strings through BitStream or
 * comparing against a given or Base64-encoded hash. It can also list the digest algorithm names
 * that the installed providers register.
 */
package com.zalrelix.utility;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.util.Base64;

public class DigestTool {

  // list installed algorithms
  //-----------------------------------------------------------------------
  protected static String[] getAlgorithmNames(String serviceName) {
    Set algNames = new HashSet();
    Provider[] providers = Security.getProviders();
    String sn = null;
    for (int i = 0; i < providers.length; i++) {
      for (Iterator pni = providers[i].keySet().iterator(); pni.hasNext(); ) {
        // Provider keys look like MessageDigest.SHA-256, sometimes followed by a space and an
        // attribute, which split removes.
        sn = ( (String) pni.next()).split(" ")[0];
        if (sn.startsWith(serviceName + ".")) {
          algNames.add(sn.substring(serviceName.length() + 1));
        } else {
          if (sn.startsWith("Alg.Alias." + serviceName + ".")) {
            // The offset skips Alg.Alias. (10 characters) plus the dot after the service name, so
            // Alg.Alias.MessageDigest.SHA1 yields SHA1; the set drops duplicates across providers.
            algNames.add(sn.substring(serviceName.length() + 11));
          }
        }
      }
    }
    return (String[]) algNames.toArray(new String[algNames.size()]);
  }

  private static String[] getMessageDigestNames() {
    return getAlgorithmNames("MessageDigest");
  }

  public static String getHashValue(String messageAlg,Object data) {
    // Objects are first serialized through Toolbox.objectToBytes.
    return getHashValue(messageAlg,Toolbox.objectToBytes(data));
  }

  public static String getHashValue(String messageAlg,byte[] data) {
    try {
      // Any failure, such as an unknown algorithm name, is printed and yields null.
      byte digest[] = getDigest(messageAlg,data);
      return BitStream.encodeHexString(digest);
    }catch(Throwable t) { t.printStackTrace(); }
    return null;
  }

  public static byte[] getDigest(String messageAlg,byte[] data)
      throws NoSuchAlgorithmException {
    MessageDigest sha = MessageDigest.getInstance(messageAlg);
    sha.update(data);
    return sha.digest();
  }

  public static boolean verifyDataDigest(String messageAlg,String base64HashValue,byte[] data)
      throws NoSuchAlgorithmException,IOException {
    // The MIME decoder accepts Base64 text that contains line breaks; MessageDigest.isEqual then
    // compares the two digests.
    byte[] hashValue = Base64.getMimeDecoder().decode(base64HashValue);
    return MessageDigest.isEqual(hashValue,getDigest(messageAlg,data));
  }

  public static boolean verifyDataDigest(String messageAlg,byte[] hashValue,byte[] data)
      throws NoSuchAlgorithmException,IOException {
    return MessageDigest.isEqual(hashValue,getDigest(messageAlg,data));
  }

}
