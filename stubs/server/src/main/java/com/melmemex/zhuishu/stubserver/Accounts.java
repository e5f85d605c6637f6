package com.melmemex.zhuishu.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The user accounts of the stand-in, kept in memory: seeded from {@code accounts.properties}
 * (account = password, nick name after a '|'), and grown by phone registration. Passwords and
 * verification codes arrive DES-encrypted as the app's com.fenlatra.lite.crypto.DesEncryptor
 * sends them (DES/CBC/PKCS5, the key as IV, the cipher bytes in lower-case hex); they are
 * decrypted with the key that class names in its KEY constant.
 */
public final class Accounts {
    /** One account. */
    public static final class Account {
        public final String userId;
        public final String account;
        public String password;
        public String nickName;
        public String phone;
        public String session;
        public String refreshToken;
        public int balance;
        public boolean vip;

        Account(String userId, String account) {
            this.userId = userId;
            this.account = account;
            this.nickName = account;
        }
    }

    private final Map<String, Account> byAccount = new HashMap<String, Account>();
    private final Map<String, Account> bySession = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final String desKey;
    private int nextId = 20001;

    Accounts(File dataDir, Properties settings) {
        this.desKey = findDesKey(settings);
        Properties seed = Catalogue.load(new File(dataDir, "accounts.properties"));
        for (String name : seed.stringPropertyNames()) {
            String value = seed.getProperty(name);
            int bar = value.indexOf('|');
            Account a = create(name);
            a.password = bar < 0 ? value : value.substring(0, bar);
            if (bar >= 0) {
                a.nickName = value.substring(bar + 1);
            }
        }
    }

    /**
     * The DES key: the app's own DesEncryptor.KEY when that class is on the class path (tests),
     * otherwise {@code des.key} of server.properties, which must hold the same value.
     */
    private static String findDesKey(Properties settings) {
        try {
            Object key = Class.forName("com.fenlatra.lite.crypto.DesEncryptor").getField("KEY").get(null);
            if (key instanceof String && ((String) key).length() >= 8) {
                return (String) key;
            }
        } catch (Throwable e) {
            // not on the class path: fall back to the setting
        }
        return settings.getProperty("des.key", "");
    }

    /** Decrypts a value sent as DesEncryptor.encryptToString made it; null when it does not decrypt. */
    String decrypt(String hex) {
        if (hex == null || hex.isEmpty() || (hex.length() & 1) != 0 || desKey.length() < 8) {
            return null;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
            SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(key, 0, 8));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    synchronized Account create(String account) {
        Account a = new Account(String.valueOf(nextId++), account);
        byAccount.put(account, a);
        return a;
    }

    /** The account by its name, its user id or its bound phone. */
    public synchronized Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Account a = byAccount.get(name);
        if (a != null) {
            return a;
        }
        for (Account each : byAccount.values()) {
            if (name.equals(each.userId) || name.equals(each.phone)) {
                return each;
            }
        }
        return null;
    }

    synchronized Account bySession(String session) {
        return session == null || session.isEmpty() ? null : bySession.get(session);
    }

    /** Starts a new session for the account (a new session token and refresh token). */
    synchronized void signIn(Account a) {
        if (a.session != null) {
            bySession.remove(a.session);
        }
        a.session = token();
        a.refreshToken = token();
        bySession.put(a.session, a);
    }

    /** Makes and keeps a 6-digit verification code for a phone. */
    synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return code;
    }

    /** The last code sent to a phone (what the SMS would have carried), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one last sent to the phone; a code works once. */
    synchronized boolean useCode(String phone, String code) {
        String expected = codes.get(phone);
        if (expected != null && expected.equals(code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    private String token() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
