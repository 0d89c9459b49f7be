/*
 * Signs and verifies byte arrays with SHA256withRSA using Base64-encoded keys and signatures, and
 * reads a whole file into bytes. signKey takes a Base64 PKCS#8 private key and returns a Base64
 * signature. validKey takes the matching Base64 X.509 public key and checks that signature over
 * the same bytes. Decoding, key-parsing and signing failures are printed and rethrown as a plain
 * Exception.
 */
package com.solrotra.nmr.logging.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * 基于RSA算法的签名工具类
 * 
 */
public class RSAUtil {

  /**
   * 验证签名算法
   */
  private static final String SIGN_ALGORITHM = "SHA256WithRSA";

  /**
   * 验证签名
   *
   * @param fileContentDigest 文件值
   * @param signContent       签名
   * @param pubKey            公钥
   * @return 验证结果
   */
  public static final boolean validKey(byte[] fileContentDigest, String signContent, String pubKey)
      throws Exception {
    KeyFactory keyFactory = null;
    try {
      keyFactory = KeyFactory.getInstance("RSA");
      X509EncodedKeySpec x509 = new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey));
      PublicKey publicKey = keyFactory.generatePublic(x509);
      Signature signatureCheck = Signature.getInstance(SIGN_ALGORITHM);
      signatureCheck.initVerify(publicKey);
      signatureCheck.update(fileContentDigest);
      // A well-formed signature that does not match yields false; only malformed input or key
      // errors reach the catch.
      return signatureCheck.verify(Base64.getDecoder().decode(signContent));
    } catch (Exception e) {
      e.printStackTrace();
      // The cause is not chained, so callers see only this message.
      throw new Exception("文件签名验证异常");
    }
  }

  /**
   * 签名
   *
   * @param contentDigest 文件值
   * @param priKey        私钥
   * @return 签名结果
   */
  public static final String signKey(byte[] contentDigest, String priKey) throws Exception {
    KeyFactory keyFactory = null;
    try {
      keyFactory = KeyFactory.getInstance("RSA");
      PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(priKey));
      PrivateKey privateKey = keyFactory.generatePrivate(pkcs8);
      Signature signature = Signature.getInstance(SIGN_ALGORITHM);
      signature.initSign(privateKey);
      signature.update(contentDigest);
      byte[] signResult = signature.sign();
      return Base64.getEncoder().encodeToString(signResult);
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception("签名失败");
    }
  }

  /**
   * 将文件读取为byte数组
   */
  public static byte[] toByteArray(String filename) throws IOException {
    File file = new File(filename);
    byte[] bytes = null;
    try (FileInputStream fis = new FileInputStream(file)) {
      // The array is sized from the file's length on disk.
      bytes = new byte[(int) file.length()];
      fis.read(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Null when opening or reading fails, since the IOException is only printed.
    return bytes;
  }
}
