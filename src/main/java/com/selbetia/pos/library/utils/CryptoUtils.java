/*
 * Provides AES and RSA encryption helpers, encrypts app strings for storage, and repairs random
 * number generation on older Android levels. Each method that draws random bytes calls
 * ensureSeeded first. On API 16 to 18 that seeds the native PRNG, and on API 18 and below it
 * installs a /dev/urandom-backed SHA1PRNG provider in first place. encryptString and decryptString
 * choose a scheme by API level. From M up they use a GCM key in AndroidKeyStore and put the IV in
 * front of the output. Below M they use CBC with a 128-bit key and an IV that are both kept in
 * default SharedPreferences. Keystore setup and first-time creation of the stored key and IV all
 * run under the static lock.
 */
package com.selbetia.pos.library.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String className = CryptoUtils.class.getName();

    /**
     * Held while the keystore entry or a stored IV or key is created, so two threads that both
     * find nothing stored cannot each make and save a different value.
     */
    private static final Object lock            = new Object();
    private static final SecureRandom secureRandom    = new SecureRandom();
    /**
     * Set only after both seeding steps return; if either throws, the flag stays false and the
     * next call tries again.
     */
    private static final AtomicBoolean seeded         = new AtomicBoolean(false);
    /**
     * Built once at class load and appended to every seed from buildSeed.
     */
    private static final byte[]        deviceSeed     = buildDeviceFingerprint();

    private CryptoUtils() {
    }

    /**
     * Produces the 256-bit AES key used with encryptValue and wrapped by encryptSecretKey. The
     * fresh SecureRandom is created after ensureSeeded, so on API 18 and below it resolves to
     * LinuxPrngProvider.
     */
    public static SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        ensureSeeded();
        SecureRandom randomKey = new SecureRandom();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256, randomKey);
        return generator.generateKey();
    }

    /**
     * Returns 16 bytes, the AES block size that the CBC IvParameterSpec in encryptValue requires.
     * After ensureSeeded, the SHA1PRNG lookup resolves to LinuxPrngProvider on API 18 and below.
     */
    public static byte[] generateIv() throws GeneralSecurityException {
        ensureSeeded();
        SecureRandom psrn = SecureRandom.getInstance("SHA1PRNG");
        byte[] bytes = new byte[16];
        psrn.nextBytes(bytes);
        return bytes;
    }
	
    /**
     * The result holds only the Base64 ciphertext with no line breaks; the IV is not in it, so
     * decryption needs the same iv from the caller.
     */
    public static String encryptValue(final String secretText, final SecretKey secret, final byte[] iv) throws UnsupportedEncodingException, GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(secretText.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Any failure, including malformed Base64, is logged and gives null, so callers must check for
     * null before wrapping with the key.
     */
    public static PublicKey buildRsaPublicKey(String modulusStr, String exponentStr) {
        ensureSeeded();
        PublicKey publicKey = null;
        try {
            byte[] modulusBytes = Base64.decode(modulusStr, Base64.DEFAULT);
            byte[] exponentBytes = Base64.decode(exponentStr, Base64.DEFAULT);

            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of 0x80
            // or above does not make the modulus negative.
            BigInteger modulus = new BigInteger(1, modulusBytes);
            BigInteger exponent = new BigInteger(1, exponentBytes);

            RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modulus, exponent);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(rsaPubKey);
        } catch (Exception e) {
	        PosLogger.logException(e);
        }
        return publicKey;
    }

	/**
	 * Encrypts the raw encoded key bytes with RSA PKCS#1 v1.5. Input may be at most the modulus
	 * length minus 11 bytes, for example 245 bytes for a 2048-bit key; a 256-bit AES key is 32
	 * bytes.
	 */
	public static String encryptSecretKey(final SecretKey wrappedKey, final PublicKey wrappingKey) throws Exception {

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, wrappingKey);
		byte[] encrypted = cipher.doFinal(wrappedKey.getEncoded());
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * Same RSA PKCS#1 v1.5 encryption as encryptSecretKey, but for arbitrary bytes, with the same
	 * modulus-minus-11 size limit.
	 */
	public static String encryptWithPublicKey(final byte[] wrappedKey, final PublicKey wrappingKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, wrappingKey);
		byte[] encrypted = cipher.doFinal(wrappedKey);
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}


	private static final String ANDROID_KEY_STORE_ALIAS = "aks";
	private static final String IJK_PREFS_LEGACY_KEY = "lkp";
	/**
	 * Preference key of the single IV that getFixedIv creates and then reuses for every legacy CBC
	 * value and for the fallback GCM read.
	 */
	private static final String IJK_PREFS_IV_KEY = "fixed_iv";
	/**
	 * Length of the random IV that encryptString puts before each GCM ciphertext and that
	 * decryptString splits off again.
	 */
	private static final int GCM_IV_LENGTH = 12;
	/**
	 * GCM appends a 16-byte tag, so the ciphertext is 16 bytes longer than the plaintext.
	 */
	private static final int GCM_TAG_LENGTH_BITS = 128;


	/**
	 * Loads AndroidKeyStore, runs the one-time reset, and creates the GCM key under the alias if
	 * it is absent.
	 */
	private static KeyStore getKeyStore() throws Exception {
		synchronized (lock) {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// Delete the keystore alias once when the stored reset version is not the current one
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.getAppContext());
			int   resetVersion = prefs.getInt("aks_reset", -1);
			// Removing the entry makes every value encrypted under the previous key unreadable.
			if (resetVersion != 2) {
				keyStore.deleteEntry(ANDROID_KEY_STORE_ALIAS);
				prefs.edit()
						.putInt("aks_reset", 2)
						.apply();
			}

			if (!keyStore.containsAlias(ANDROID_KEY_STORE_ALIAS)) {
				KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
				// Turning off randomized encryption lets Cipher.init accept caller-supplied IVs,
				// both the per-value IV in encryptString and the stored IV in the decryptString
				// fallback.
				KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ANDROID_KEY_STORE_ALIAS,
						KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
						.setRandomizedEncryptionRequired(false)
						.build();
				generator.init(spec);
				generator.generateKey();
			}
			return keyStore;
		}
	}

	/**
	 * Creates a random IV on first use and stores it as Base64. The length is 12 bytes from M up
	 * for GCM and 16 bytes below M for CBC. Later calls return the same stored bytes whatever the
	 * current API level.
	 */
	private static byte[] getFixedIv() throws NoSuchAlgorithmException {
		synchronized (lock) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.getAppContext());
			String ivBase64 = prefs.getString(IJK_PREFS_IV_KEY, null);

			if (TextUtils.isEmpty(ivBase64)) {
				ensureSeeded();
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				byte[] iv;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					iv = new byte[12];
				} else {
					iv = new byte[16];
				}
				random.nextBytes(iv);
				ivBase64 = Base64.encodeToString(iv, Base64.NO_WRAP);
				prefs.edit().putString(IJK_PREFS_IV_KEY, ivBase64).apply();
			}
			byte[] iv = Base64.decode(ivBase64.getBytes(), Base64.NO_WRAP);
			return iv;
		}
	}

	/**
	 * From M up, each call draws a new 12-byte IV and returns Base64 of the IV followed by the
	 * ciphertext and tag. For example, 5 bytes of UTF-8 give 12 + 5 + 16 = 33 bytes, which is 44
	 * Base64 characters.
	 */
	public static String encryptString(final String plainText) throws Exception {
		Cipher cipher;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Key secretKey = getKeyStore().getKey(ANDROID_KEY_STORE_ALIAS, null);
			ensureSeeded();
			byte[] iv = new byte[GCM_IV_LENGTH];
			secureRandom.nextBytes(iv);
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			byte[] output = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, output, 0, iv.length);
			System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
			return Base64.encodeToString(output, Base64.NO_WRAP);
		} else {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(getFixedIv());
			SecretKeySpec secretKeySpec = new SecretKeySpec(getLegacyKey(), "AES");

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		}

		// Only the below-M branch reaches this point, because the M branch returns; CBC output
		// carries no IV, since decryptString reads the stored one.
		byte[] cipheredBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(cipheredBytes, Base64.NO_WRAP);
	}

	/**
	 * From M up, it first reads the input as IV-prefixed GCM. If the input is too short or the tag
	 * check fails, it decrypts the whole input with the stored IV. Any other exception propagates
	 * to the caller.
	 */
	public static String decryptString(final String cipheredText) throws Exception {
		Cipher cipher;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Key secretKey = getKeyStore().getKey(ANDROID_KEY_STORE_ALIAS, null);
			byte[] data = Base64.decode(cipheredText.getBytes(), Base64.NO_WRAP);
			// Output from encryptString is at least 12 + 16 bytes long, so 12 bytes or fewer
			// cannot be in the prefixed form.
			if (data.length > GCM_IV_LENGTH) {
				try {
					cipher = Cipher.getInstance("AES/GCM/NoPadding");
					cipher.init(Cipher.DECRYPT_MODE, secretKey,
							new GCMParameterSpec(GCM_TAG_LENGTH_BITS, data, 0, GCM_IV_LENGTH));
					// The offset skips the IV prefix; the GCM tag is the last 16 bytes of the
					// rest.
					byte[] plainBytes = cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
					return new String(plainBytes, "UTF-8");
				} catch (AEADBadTagException e) {
					// Values written with the stored IV are read below.
				}
			}
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, getFixedIv()));
		} else {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(getFixedIv());
			SecretKeySpec secretKeySpec = new SecretKeySpec(getLegacyKey(), "AES");

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		}

		// Both the GCM fallback and the CBC path decrypt the whole decoded input, since neither
		// has a prefix.
		byte[] plainBytes = cipher.doFinal(Base64.decode(cipheredText.getBytes(), Base64.NO_WRAP));
		return new String(plainBytes, "UTF-8");
	}

	/**
	 * Creates a 128-bit AES key on first use, stores it as Base64 under its preference key, and
	 * returns the raw bytes for SecretKeySpec.
	 */
	private static byte[] getLegacyKey() throws NoSuchAlgorithmException {
		synchronized (lock) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.getAppContext());
			String keyBase64 = prefs.getString(IJK_PREFS_LEGACY_KEY, null);

			if (TextUtils.isEmpty(keyBase64)) {
				ensureSeeded();
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128, random);
				SecretKey key = generator.generateKey();
				keyBase64 = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
				prefs.edit().putString(IJK_PREFS_LEGACY_KEY, keyBase64).apply();
			}
			byte[] iv = Base64.decode(keyBase64.getBytes(), Base64.NO_WRAP);
			return iv;
		}
	}



	//<editor-fold desc="Secure RNG initialization.">
	public static SecureRandom getSecureRandom() {
		// The same instance encryptString draws GCM IVs from; it is shared by all callers.
		return secureRandom;
	}

	/**
	 * Above API 18 both steps return at once, so this only sets the flag there.
	 */
	public static void ensureSeeded() {
		if (!seeded.get()) {
			seedOpenSsl();
			ensureSha1PrngProvider();
			seeded.set(true);
		}
	}

	/**
	 * Seeds the OpenSSL PRNG on API levels 16 to 18.
	 */
	private static void seedOpenSsl() throws SecurityException {
		if (Build.VERSION.SDK_INT < 16) {
			return;
		} else if (
			   (Build.VERSION.SDK_INT >= 16)
			&& (Build.VERSION.SDK_INT <= 18)) {
			// Seed the native PRNG through reflection on NativeCrypto.RAND_seed
			// and NativeCrypto.RAND_load_file(String, long).
			try {
				// Mixes the process- and device-specific bytes from buildSeed into the native
				// pool.
				Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
					.getMethod("RAND_seed", new Class[]
							   { byte[].class })
					.invoke(null, new Object[]
							{ buildSeed() } );

				// Loads 1024 bytes from /dev/urandom into the native pool; any other count becomes
				// a SecurityException through the catch below.
				int bytesRead = (Integer) Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
					.getMethod("RAND_load_file", new Class[]
							   { String.class, long.class } )
					.invoke(null, new Object[]
							{ "/dev/urandom", 1024 } );

				if (bytesRead != 1024) {
					throw new IOException(
						"Unexpected number of bytes read from Linux PRNG: " + bytesRead );
				}
			} catch (Exception e) {
				throw new SecurityException("Failed to seed OpenSSL PRNG", e);
			}
		} else {
			return;
		}
	}

	/**
	 * Installs {@link LinuxPrngProvider} as the top provider of the {@link SecureRandom} SHA1PRNG algorithm
	 * on API level 18 and below, and verifies that it is used.
	 */
	private static void ensureSha1PrngProvider() throws SecurityException {
		// Inserts the provider only when it is not already first, then checks that both ways of
		// getting a SecureRandom resolve to it; otherwise it throws SecurityException.
		if (Build.VERSION.SDK_INT <= 18) {
			Provider[] secureRandomProviders = Security.getProviders("SecureRandom.SHA1PRNG");
			if ((secureRandomProviders == null)
				|| (secureRandomProviders.length < 1)
				|| (!LinuxPrngProvider.class.equals(secureRandomProviders[0].getClass()))) {
				Security.insertProviderAt(new LinuxPrngProvider(), 1);
			}

			// Assert that new SecureRandom() and
			// SecureRandom.getInstance("SHA1PRNG") return a SecureRandom backed by
			// the expected Linux PRNG implementation.
			SecureRandom rng1 = new SecureRandom();
			if (!LinuxPrngProvider.class.equals(rng1.getProvider().getClass())) {
				throw new SecurityException(
					"new SecureRandom() backed by wrong Provider: "
					+ rng1.getProvider().getClass());
			}

			SecureRandom rng2;
			try {
				rng2 = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException e) {
				throw new SecurityException("SHA1PRNG not available", e);
			}
			if (!LinuxPrngProvider.class.equals(rng2.getProvider().getClass())) {
				throw new SecurityException(
					"SecureRandom.getInstance(\"SHA1PRNG\") backed by wrong"
					+ " Provider: " + rng2.getProvider().getClass());
			}
		} else {
			return;
		}
	}

	/**
	 * {@link java.security.Provider} that offers the Linux {@code /dev/urandom}-backed PRNG implementation
	 * for {@code SecureRandom.getInstance("SHA1PRNG")}.
	 */
	private static class LinuxPrngProvider
	extends Provider
	{
		/**
		 * Maps the SHA1PRNG name to the LinuxPrngSpi class name, which the provider framework
		 * instantiates by that name; this is why LinuxPrngSpi is public and static.
		 */
		public LinuxPrngProvider() {
			super("LinuxPRNG", 1.0,
				  "A Linux-specific random number provider that uses"
				  + " /dev/urandom");
			// Register the /dev/urandom-backed implementation under the SHA1PRNG name.
			put("SecureRandom.SHA1PRNG", LinuxPrngSpi.class.getName());
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}

	/**
	 * {@link java.security.SecureRandomSpi} backed by /dev/urandom.
	 */
	public static class LinuxPrngSpi	extends SecureRandomSpi
	{
		/**
		 * Shared by all SPI instances, opened lazily under lock on first use and never closed in
		 * this class.
		 */
		private static DataInputStream urandomInput;
		private static OutputStream    urandomOutput;

		private static final File   urandomFile = new File("/dev/urandom");
		private static final Object lock        = new Object();

		/**
		 * Per instance, so each new instance mixes in a fresh buildSeed on its first draw.
		 */
		private boolean seeded;

		@Override
		protected void engineSetSeed(byte[] seed) {
			try {
				OutputStream out;
				synchronized (lock) {
					out = openUrandomOutput();
				}
				// Writing to /dev/urandom mixes the bytes into the kernel pool; it does not
				// replace what later reads return.
				out.write(seed);
				out.flush();
			} catch (IOException e) {
				// Log and ignore.
				PosLogger.logConfigWithTag(className, "Failed to mix seed into " + urandomFile);
			} finally {
				// Set even when the write fails, so a failing write is not retried on every draw.
				seeded = true;
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			if (!seeded) {
				// Mix in the device- and invocation-specific seed.
				engineSetSeed(buildSeed());
			}

			try {
				DataInputStream in;
				synchronized (lock) {
					in = openUrandomInput();
				}
				// Locking the shared stream keeps concurrent readFully calls from interleaving
				// their bytes.
				synchronized (in) {
					in.readFully(bytes);
				}
			} catch (IOException e) {
				throw new SecurityException("Failed to read from " + urandomFile, e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int size) {
			byte[] seed = new byte[size];
			engineNextBytes(seed);
			return seed;
		}

		private DataInputStream openUrandomInput() {
			synchronized (lock) {
				if (urandomInput == null) {
					try {
						urandomInput = new DataInputStream( new FileInputStream(urandomFile) );
					} catch (IOException e) {
						throw new SecurityException("Failed to open " + urandomFile + " for reading", e);
					}
				}
				return urandomInput;
			}
		}

		private OutputStream openUrandomOutput() throws IOException {
			synchronized (lock) {
				if (urandomOutput == null) {
					urandomOutput = new FileOutputStream(urandomFile);
				}
				return urandomOutput;
			}
		}
	}

	/**
	 * Produces 24 bytes (two longs and two ints: time, nanotime, pid, uid) followed by the
	 * deviceSeed bytes.
	 */
	private static byte[] buildSeed() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeLong(System.currentTimeMillis());
			dos.writeLong(System.nanoTime());
			dos.writeInt(android.os.Process.myPid());
			dos.writeInt(android.os.Process.myUid());
			dos.write(deviceSeed);
			dos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			throw new SecurityException("Failed to generate seed", e);
		}
	}

	/**
	 * Null build fields are skipped, so the result can be empty.
	 */
	private static byte[] buildDeviceFingerprint() {
		StringBuilder devIdBuffer = new StringBuilder();

		if (Build.FINGERPRINT != null) {
			devIdBuffer.append(Build.FINGERPRINT);
		}

		if (Build.SERIAL != null) {
			devIdBuffer.append(Build.SERIAL);
		}

		try {
			return devIdBuffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 encoding not supported");
		}
	}
	//</editor-fold>
}
