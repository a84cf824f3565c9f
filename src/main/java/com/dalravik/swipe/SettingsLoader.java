/*
 * Loads per-device reader settings from an encrypted, Base64-encoded text blob, either the bundled
 * configuration resource via start() or a caller-supplied string via parseSettings. The blob is
 * decrypted with a fixed key, then its header is checked in order: the minimum API version is
 * compared with SwiperApi.getApiVersion(), the header version is checked against the last accepted
 * one, and an MD5 digest is verified before the inner JSON is decrypted with a key derived from
 * that version. Four JSON tags are then resolved against this device's upper-cased manufacturer
 * and model into the fields exposed by the getters.
 */
package com.dalravik.swipe;

import android.os.Build;
import android.util.Base64;

import com.zalratec.core.util.ByteUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SettingsLoader {
   private static final String deviceManufacturer;
   private static final String deviceModel;
   private static final FskDecoder.DecodeMode defaultSwiperMode;
   /**
    * Holds the "version" string from the last accepted JSON. checkFirmwareVersion parses it as
    * yyyyMMddkkmm on the next load, so a JSON version in any other format makes every later
    * non-empty comparison fail.
    */
   private String firmwareVersion = "";
   private int volumeLevel = 0;
   private boolean swipeEnabled = false;
   private FskDecoder.DecodeMode swiperMode;
   private int fallbackValue;

   static {
      // Upper-cased with a fixed locale so that locale-specific case rules cannot change the
      // manufacturer and model matching done in matchesManufacturer and matchesModel.
      deviceManufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
      deviceModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
      defaultSwiperMode = FskDecoder.DecodeMode.NORMAL;
   }

   public SettingsLoader() {
      this.swiperMode = defaultSwiperMode;
      this.fallbackValue = 0;
   }

   final int getVolumeLevel() {
      return this.volumeLevel;
   }

   final boolean isSwipeEnabled() {
      return this.swipeEnabled;
   }

   final FskDecoder.DecodeMode getSwiperMode() {
      return this.swiperMode;
   }

   final int getFallbackValue() {
      return this.fallbackValue;
   }

   /**
    * Clears every field first, so nothing from an earlier load survives a failure. The empty
    * firmwareVersion also makes checkFirmwareVersion skip the ordering check, so the bundled file
    * is always accepted whatever its version.
    */
   final void start() throws IllegalArgumentException {
      this.firmwareVersion = "";
      this.volumeLevel = 0;
      this.swipeEnabled = false;
      this.swiperMode = defaultSwiperMode;
      this.fallbackValue = 0;
      StringBuilder builder = new StringBuilder();

      try {
         // A missing resource, or any read error, ends up in the catch below and is reported as
         // IllegalArgumentException.
         InputStream input = this.getClass().getResourceAsStream("/com/bbpos/swiper/z.cfg");
         BufferedReader reader = new BufferedReader(new InputStreamReader(input));

         String line;
         while((line = reader.readLine()) != null) {
            // Lines are joined without separators, so line breaks in the Base64 text are dropped
            // before decoding.
            builder.append(line);
         }

         reader.close();
      } catch (Exception e) {
         throw new IllegalArgumentException("Failed to read default settings file");
      }

      this.parseSettings(builder.toString());
   }

   final void parseSettings(String settings) throws IllegalArgumentException {
      // The 57-character minimum is checked on the encoded string. After decryption the header
      // occupies characters 0 to 57: the minimum API version at 8 to 13, the version at 13 to 25
      // and the MD5 hex digest at 25 to 57, followed by the hex payload.
      if(settings != null && settings.length() >= 57) {
         int volume = 0;
         byte[] data = Base64.decode(settings, 1);
         byte[] key = buildKey(new int[]{4, 3, 3});
         data = ByteUtil.decrypt(key, data);
         String content = new String(data);
         if(content.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, unknown format");
         } else {
            content = content.trim();
            // Header checks and decryption run before any field is snapshotted, and they assign no
            // field, so a failure there leaves the previous settings in place.
            this.checkMinApiVersion(content);
            String version = this.checkFirmwareVersion(content);
            String json = this.decryptSettings(content, version);
            // Snapshot of the current settings. The catch below restores it if any JSON lookup
            // throws, so a partially applied load is never kept.
            String previousVersion = this.firmwareVersion;
            int previousVolume = this.volumeLevel;
            boolean previousSwipeEnabled = this.swipeEnabled;
            FskDecoder.DecodeMode previousMode = this.swiperMode;
            int previousFallback = this.fallbackValue;

            JSONObject root;
            try {
               root = new JSONObject(json);
               this.firmwareVersion = root.getString("version");
               volume = 0;
               int volumeSetting = this.readIntSetting(root, "setting1");
               // -100 is the readIntSetting sentinel for "no entry for this device". Volume then
               // falls back to 0.
               if(volumeSetting != -100) {
                  volume = volumeSetting;
               }

               this.volumeLevel = volume;
               int swipeSetting = this.readIntSetting(root, "setting2");
               // Only an explicit 1 enables swiping. A missing entry (-100) or any other value
               // leaves it disabled.
               boolean enabled = swipeSetting == 1;
               this.swipeEnabled = enabled;
               FskDecoder.DecodeMode mode = FskDecoder.DecodeMode.NORMAL;
               int modeSetting = this.readIntSetting(root, "setting3");
               // Values 1 to 4 select a specific decode mode. Anything else, including -100, keeps
               // NORMAL.
               switch(modeSetting) {
               case 1:
                  mode = FskDecoder.DecodeMode.MOTOROLA;
                  break;
               case 2:
                  mode = FskDecoder.DecodeMode.NexusOneWithOldSwiper;
                  break;
               case 3:
                  mode = FskDecoder.DecodeMode.DiffNew2K;
                  break;
               case 4:
                  mode = FskDecoder.DecodeMode.DiffNew4K;
               }

               this.swiperMode = mode;
               int fallbackSetting = this.readIntSetting(root, "setting4");
               if(fallbackSetting == -100) {
                  fallbackSetting = 0;
               }

               this.fallbackValue = fallbackSetting;
            } catch (Exception e) {
               this.firmwareVersion = previousVersion;
               this.volumeLevel = previousVolume;
               this.swipeEnabled = previousSwipeEnabled;
               this.swiperMode = previousMode;
               this.fallbackValue = previousFallback;
               throw new IllegalArgumentException("Failed to parse settings");
            }
         }
      } else {
         throw new IllegalArgumentException("Settings is null");
      }
   }

   private String checkMinApiVersion(String content) {
      // Expects exactly five characters split into three dot-separated numbers, such as "1.2.0",
      // so each part is a single digit here. The API version string must also have exactly three
      // parts.
      String minVersionText = content.substring(8, 13);
      if(minVersionText != null && minVersionText.length() != 0) {
         String[] minParts = minVersionText.split("\\.");
         if(minParts != null && minParts.length == 3) {
            int[] minVersion = new int[minParts.length];

            for(int i = 0; i < minVersion.length; ++i) {
               minVersion[i] = Integer.parseInt(minParts[i]);
            }

            String[] apiParts = SwiperApi.getApiVersion().split("\\.");
            if(apiParts != null && apiParts.length == 3) {
               int[] apiVersion = new int[apiParts.length];

               for(int i = 0; i < apiVersion.length; ++i) {
                  apiVersion[i] = Integer.parseInt(apiParts[i]);
               }

               // Any problem with either version string, or an API version older than the minimum,
               // raises IllegalArgumentException.
               if(!isVersionAtLeast(apiVersion, minVersion)) {
                  throw new IllegalArgumentException("Minimum supported API version is larger then current API version");
               } else {
                  return minVersionText;
               }
            } else {
               throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
            }
         } else {
            throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
         }
      } else {
         throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
      }
   }

   private String checkFirmwareVersion(String content) {
      // The twelve characters are parsed as yyyyMMddkkmm, where kk is the hour from 1 to 24. The
      // comparison is skipped while no version has been accepted yet.
      String versionText = content.substring(13, 25);
      if(versionText != null && versionText.length() != 0) {
         if(this.firmwareVersion != null && this.firmwareVersion.length() != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmm", Locale.ENGLISH);

            Date newDate;
            try {
               newDate = format.parse(versionText);
            } catch (ParseException e) {
               throw new IllegalArgumentException("Failed to parse settings, invalid version format");
            }

            Date currentDate;
            try {
               currentDate = format.parse(this.firmwareVersion);
            } catch (ParseException e) {
               throw new IllegalArgumentException("Failed to parse settings, invalid version format");
            }

            // The load is rejected only when the new version is strictly earlier than the stored
            // one. An equal version passes.
            if(newDate.before(currentDate)) {
               throw new IllegalArgumentException("Failed to parse settings, newer version is detected");
            }
         }

         return versionText;
      } else {
         throw new IllegalArgumentException("Failed to parse settings, invalid version format");
      }
   }

   // characters 25..57 hold the MD5 digest of the encrypted payload that follows
   private String decryptSettings(String content, String version) {
      // The digest covers the hex-decoded payload bytes, not the hex text. The hex digest is
      // compared case-insensitively.
      String expectedHash = content.substring(25, 57);
      String payload = content.substring(57);
      MessageDigest digest = null;

      try {
         digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalArgumentException("Failed to parse settings, failed to calculate hash value");
      }

      byte[] payloadBytes = ByteUtils.hexToBytes(payload);
      byte[] hash = digest.digest(payloadBytes);
      if(!ByteUtils.toHex(hash).equalsIgnoreCase(expectedHash)) {
         throw new IllegalArgumentException("Failed to parse settings, invalid hash value");
      } else {
         payloadBytes = ByteUtils.hexToBytes(payload);
         // The key depends on the header version, so a payload only decrypts under the version it
         // was built with.
         byte[] key = buildKeyFromString(version);
         payloadBytes = ByteUtil.decrypt(key, payloadBytes);
         content = new String(payloadBytes);
         if(content.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, unable to decrypt");
         } else {
            return content;
         }
      }
   }

   /**
    * Compares the three parts lexicographically from most significant to least, and the first
    * differing part decides. For example, current {1,2,0} against required {1,1,9} returns true at
    * index 1, and equal versions return true after the loop. Null or wrong-length input throws.
    */
   private static boolean isVersionAtLeast(int[] current, int[] required) {
      boolean result = false;
      if(current != null && current.length == 3) {
         if(required != null && required.length == 3) {
            for(int i = 0; i < 3; ++i) {
               if(current[i] < required[i]) {
                  return result;
               }

               if(current[i] > required[i]) {
                  result = true;
                  return result;
               }
            }

            result = true;
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Fills bytes 0 to 7 from the even values i = 0 to 14 using shifts[2] and shifts[1]. It then
    * fills bytes 15 down to 8 from the same i values using shifts[0] and shifts[1].
    */
   private static byte[] buildKey(int[] shifts) {
      byte[] key = new byte[16];

      int i;
      for(i = 0; i < 16; i += 2) {
         key[i / 2] = (byte)((i << shifts[2]) | (shifts[1] + i));
      }

      for(i = 0; i < 16; i += 2) {
         key[15 - i / 2] = (byte)((shifts[0] + i) | (i << shifts[1]));
      }

      return key;
   }

   // derives the payload key from every second digit of the version after its fourth character
   private static byte[] buildKeyFromString(String version) {
      byte[] key = new byte[16];
      int[] digits = new int[4];

      int i;
      // For a twelve-character version, i takes the values 4, 6, 8 and 10. These are the first
      // digits of the month, day, hour and minute fields, and they fill all four slots. A longer
      // string would overrun the array.
      for(i = 4; i < version.length(); i += 2) {
         digits[(i - 4) / 2] = Integer.parseInt(version.substring(i, i + 1));
      }

      for(i = 0; i < 16; i += 2) {
         key[i / 2] = (byte)((i << digits[0]) | (digits[1] + i));
      }

      for(i = 0; i < 16; i += 2) {
         key[15 - i / 2] = (byte)((digits[2] + i) | (i << digits[3]));
      }

      return key;
   }

   // returns -100 when no entry matches this device
   private int readIntSetting(JSONObject root, String tag) throws JSONException {
      // Entries are scanned in order. Within the first entry whose manufacturer list matches, or
      // is empty, the first model whose list matches, or is empty, supplies "value". A model that
      // matches but has no value stops that entry's model scan.
      if(root != null && tag != null && tag.length() != 0) {
         // A missing tag makes getJSONArray throw JSONException, which parseSettings turns into a
         // rollback.
         JSONArray entries = root.getJSONArray(tag);

         for(int i = 0; i < entries.length(); ++i) {
            JSONObject entry = entries.getJSONObject(i);
            if(entry == null) {
               break;
            }

            JSONArray manufacturers = null;
            if(entry.has("manuf")) {
               manufacturers = entry.getJSONArray("manuf");
            }

            JSONArray models = null;
            if(entry.has("model")) {
               models = entry.getJSONArray("model");
            }

            // An entry that lacks "manuf" or "model" stops the whole scan, so later entries are
            // never examined and -100 is returned.
            if(manufacturers == null || models == null) {
               break;
            }

            if(matchesManufacturer(manufacturers) || manufacturers.length() == 0) {
               for(int j = 0; j < models.length(); ++j) {
                  JSONObject model = models.getJSONObject(j);
                  JSONArray modelNames = null;
                  if(model.has("list")) {
                     modelNames = model.getJSONArray("list");
                  }

                  if(modelNames == null) {
                     break;
                  }

                  if(matchesModel(modelNames) || modelNames.length() == 0) {
                     if(model.has("value")) {
                        return model.getInt("value");
                     }
                     break;
                  }
               }
            }
         }

         return -100;
      } else {
         throw new JSONException("json == null || tag == null || tag.length() == 0");
      }
   }

   private static boolean matchesManufacturer(JSONArray names) throws JSONException {
      boolean matched = false;

      for(int i = 0; i < names.length(); ++i) {
         if(names.isNull(i)) {
            continue;
         }

         String name = names.getString(i).toUpperCase(Locale.US);
         // Matching is also by substring: an entry "SAM" matches a manufacturer containing it, and
         // an empty name matches any device. Null entries are skipped.
         if(name.equalsIgnoreCase(deviceManufacturer) || deviceManufacturer.contains(name)) {
            matched = true;
            return matched;
         }
      }

      return matched;
   }

   private static boolean matchesModel(JSONArray names) throws JSONException {
      boolean matched = false;

      for(int i = 0; i < names.length(); ++i) {
         if(names.isNull(i)) {
            continue;
         }

         String name = names.getString(i).toUpperCase(Locale.US);
         // Uses the same substring and empty-name rules as manufacturer matching, applied to the
         // device model.
         if(name.equalsIgnoreCase(deviceModel) || deviceModel.contains(name)) {
            matched = true;
            return matched;
         }
      }

      return matched;
   }
}
