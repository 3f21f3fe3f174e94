package com.melvobex.Config;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the app sends in confidence (passwords, payment ids) with the backend's RSA public
 * key, as Base64 of RSA/ECB/PKCS1Padding. The key is the backend's, set by the
 * "melvobex.rsa_public_key" setting (Base64 of X.509), with the backend's own key as default.
 */
public class MCrypt {
    private static final String BACKEND_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvSBhk4htDUVtUXP0bdYhYujvjy6EgiL42AYtRuZwtLn9KjfYhQOxDH4bNbPLe0eMEa65y0cFDu2UlH9EwcJ7IVNRKxwtnkomthvYpC6ISiMztsl8z4VEiaqPEd115KLFyxuB99uL+jyxJa/Cx2iQludDTRLflwQDkW6HouyJL8Et6Ihl51khnhu56s3Y4AMqwLj5OPej120IAJnZWIXFPg/hpuMxfELLxmj3ZLiCxXWoa1HnfBpOP4OzuwL2LiCFsCqvcP4wvUsJ+dnkzkYHNxXiUqCpoqKbFKH4+3kSUfL6bcO41W8jfGSxP7FoUaa0u0rQlkl+WWD1ZGn1UinDiwIDAQAB";

    public MCrypt(Context context) {
    }

    public static String encryptStringRSA(String text) throws Exception {
        byte[] der = Base64.decode(System.getProperty("melvobex.rsa_public_key", BACKEND_PUBLIC_KEY), Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
