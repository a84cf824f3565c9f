package com.dalravik.swipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class FskModulator {
   private static boolean initialized = false;
   private static final byte[] inPhaseMarkA = new byte[]{-5, -5};
   private static final byte[] inPhaseMarkB = new byte[]{5, 5};
   private static final byte[] antiPhaseMarkA = new byte[]{-5, 5};
   private static final byte[] antiPhaseMarkB = new byte[]{5, -5};
   private static final byte[] unusedMarkA = new byte[]{-5, 5};
   private static final byte[] unusedMarkB = new byte[]{5, -5};
   private static final byte[] altMarkA = new byte[]{5, -5};
   private static final byte[] altMarkB = new byte[]{-5, 5};
   private static final byte[] bitZeroSecondHalf = new byte[]{-5, -5};
   private static final byte[] bitZeroFirstHalf = new byte[]{5, 5};
   private static final byte[] bitOneSecondHalf = new byte[]{5, 5};
   private static final byte[] bitOneFirstHalf = new byte[]{-5, -5};

   static byte[] buildFrame(int command, double toneDuration) {
      char[] payload = new char[]{'\u0001', (char)command};
      byte[] tone = generateInPhaseTone(1.0D, toneDuration);
      byte[] samples = new byte[(int)(44.1D * (double)((payload.length + 1 << 3) + 272 + 8)) << 1];
      int offset = 0;

      for(int i = 0; i < 16; ++i) {
         offset = writeByte(samples, offset, '\u0000', 1000.0D);
      }

      offset = writeByte(samples, offset, '\u008a', 1000.0D);

      for(int i = 0; i < payload.length; ++i) {
         offset = writeByte(samples, offset, payload[i], 1000.0D);
      }

      // CRC-8 lookup table (polynomial 0x07)
      char[] crcTable = new char[]{
         0x00, 0x07, 0x0E, 0x09, 0x1C, 0x1B, 0x12, 0x15, 0x38, 0x3F, 0x36, 0x31, 0x24, 0x23, 0x2A, 0x2D,
         0x70, 0x77, 0x7E, 0x79, 0x6C, 0x6B, 0x62, 0x65, 0x48, 0x4F, 0x46, 0x41, 0x54, 0x53, 0x5A, 0x5D,
         0xE0, 0xE7, 0xEE, 0xE9, 0xFC, 0xFB, 0xF2, 0xF5, 0xD8, 0xDF, 0xD6, 0xD1, 0xC4, 0xC3, 0xCA, 0xCD,
         0x90, 0x97, 0x9E, 0x99, 0x8C, 0x8B, 0x82, 0x85, 0xA8, 0xAF, 0xA6, 0xA1, 0xB4, 0xB3, 0xBA, 0xBD,
         0xC7, 0xC0, 0xC9, 0xCE, 0xDB, 0xDC, 0xD5, 0xD2, 0xFF, 0xF8, 0xF1, 0xF6, 0xE3, 0xE4, 0xED, 0xEA,
         0xB7, 0xB0, 0xB9, 0xBE, 0xAB, 0xAC, 0xA5, 0xA2, 0x8F, 0x88, 0x81, 0x86, 0x93, 0x94, 0x9D, 0x9A,
         0x27, 0x20, 0x29, 0x2E, 0x3B, 0x3C, 0x35, 0x32, 0x1F, 0x18, 0x11, 0x16, 0x03, 0x04, 0x0D, 0x0A,
         0x57, 0x50, 0x59, 0x5E, 0x4B, 0x4C, 0x45, 0x42, 0x6F, 0x68, 0x61, 0x66, 0x73, 0x74, 0x7D, 0x7A,
         0x89, 0x8E, 0x87, 0x80, 0x95, 0x92, 0x9B, 0x9C, 0xB1, 0xB6, 0xBF, 0xB8, 0xAD, 0xAA, 0xA3, 0xA4,
         0xF9, 0xFE, 0xF7, 0xF0, 0xE5, 0xE2, 0xEB, 0xEC, 0xC1, 0xC6, 0xCF, 0xC8, 0xDD, 0xDA, 0xD3, 0xD4,
         0x69, 0x6E, 0x67, 0x60, 0x75, 0x72, 0x7B, 0x7C, 0x51, 0x56, 0x5F, 0x58, 0x4D, 0x4A, 0x43, 0x44,
         0x19, 0x1E, 0x17, 0x10, 0x05, 0x02, 0x0B, 0x0C, 0x21, 0x26, 0x2F, 0x28, 0x3D, 0x3A, 0x33, 0x34,
         0x4E, 0x49, 0x40, 0x47, 0x52, 0x55, 0x5C, 0x5B, 0x76, 0x71, 0x78, 0x7F, 0x6A, 0x6D, 0x64, 0x63,
         0x3E, 0x39, 0x30, 0x37, 0x22, 0x25, 0x2C, 0x2B, 0x06, 0x01, 0x08, 0x0F, 0x1A, 0x1D, 0x14, 0x13,
         0xAE, 0xA9, 0xA0, 0xA7, 0xB2, 0xB5, 0xBC, 0xBB, 0x96, 0x91, 0x98, 0x9F, 0x8A, 0x8D, 0x84, 0x83,
         0xDE, 0xD9, 0xD0, 0xD7, 0xC2, 0xC5, 0xCC, 0xCB, 0xE6, 0xE1, 0xE8, 0xEF, 0xFA, 0xFD, 0xF4, 0xF3
      };
      char crc = 0;

      for(int i = 0; i < payload.length; ++i) {
         crc = crcTable[(char)(crc ^ payload[i])];
      }

      offset = writeByte(samples, offset, crc, 1000.0D);
      offset = writeByte(samples, offset, '\u0000', 1000.0D);

      for(int i = 0; i < 16; ++i) {
         offset = writeByte(samples, offset, '\u0000', 1000.0D);
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         stream.write(tone);
         stream.write(samples);
      } catch (IOException e) {
         return new byte[0];
      }

      return stream.toByteArray();
   }

   static byte[] buildSegment(double leadDuration, double toneDuration, boolean highTone) {
      int frequency = highTone?7:5;
      byte[] lead = generateInPhaseTone(11.0D - 2.0D, toneDuration + leadDuration);
      byte[] tone = generateInPhaseTone((double)frequency, toneDuration);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         stream.write(lead);
         stream.write(tone);
      } catch (IOException e) {
         return new byte[0];
      }

      return stream.toByteArray();
   }

   static byte[] buildSyncFrame(boolean highTone) {
      return generateInPhaseTone((double)(highTone?7:5), 0.1D);
   }

   static byte[] buildPreamble() {
      return generateInPhaseTone(3.0D, 0.1D);
   }

   private static byte[] generateInPhaseTone(double frequency, double duration) {
      return frequency != 0.0D && duration != 0.0D?generateTone(frequency, duration, FskModulator.TonePhase.IN_PHASE):new byte[0];
   }

   private static byte[] generateTone(double frequency, double duration, FskModulator.TonePhase phase) {
      if(duration <= 0.0D) {
         byte[] empty = new byte[0];
         return empty;
      } else {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();

         try {
            byte[] sourceA = phase == FskModulator.TonePhase.IN_PHASE?inPhaseMarkA:antiPhaseMarkA;
            byte[] sourceB = phase == FskModulator.TonePhase.IN_PHASE?inPhaseMarkB:antiPhaseMarkB;
            byte[] sampleA = new byte[2];
            byte[] sampleB = new byte[2];
            int sampleCount = (int)(44100.0D * duration);

            for(int i = 0; i < 2; ++i) {
               sampleA[i] = sourceA[i];
               sampleB[i] = sourceB[i];
            }

            // samples per half period at 44.1 kHz, frequency given in kHz
            double halfPeriod = 22.05D / frequency;

            for(int i = 0; i < sampleCount; ++i) {
               int halfIndex = (int)Math.round((double)i / halfPeriod);
               if(halfIndex % 2 == 0) {
                  stream.write(sampleA);
               } else {
                  stream.write(sampleB);
               }
            }
         } catch (Exception e) {
            return new byte[0];
         }

         return stream.toByteArray();
      }
   }

   private static int writeBit(byte[] buffer, int offset, boolean bit, double bitRate) {
      byte[] zeroSecondHalf = bitZeroSecondHalf;
      byte[] zeroFirstHalf = bitZeroFirstHalf;
      byte[] oneSecondHalf = bitOneSecondHalf;
      byte[] oneFirstHalf = bitOneFirstHalf;
      int end = (int)(((int)Math.ceil((double)offset * bitRate / 44100.0D) + 1) * 44100 / bitRate);

      for(int middle = Math.round((end - offset) / 2 + offset); offset < middle; ++offset) {
         if(bit) {
            System.arraycopy(oneFirstHalf, 0, buffer, offset << 1, 2);
         } else {
            System.arraycopy(zeroFirstHalf, 0, buffer, offset << 1, 2);
         }
      }

      while(offset < end) {
         if(bit) {
            System.arraycopy(oneSecondHalf, 0, buffer, offset << 1, 2);
         } else {
            System.arraycopy(zeroSecondHalf, 0, buffer, offset << 1, 2);
         }

         ++offset;
      }

      return end;
   }

   private static int writeByte(byte[] buffer, int offset, char value, double bitRate) {
      char mask = 128;

      for(int i = 0; i < 8; ++i) {
         if((mask & value) > 0) {
            offset = writeBit(buffer, offset, true, bitRate);
         } else {
            offset = writeBit(buffer, offset, false, bitRate);
         }

         mask >>= 1;
      }

      return offset;
   }

   static enum TonePhase {
      IN_PHASE,
      ANTI_PHASE;
   }

   static enum SwiperMode {
      SWIPE,
      STOP_FSK;
   }

   static enum ReaderCommand {
      SET_FORMAT_ID,
      GET_FIRMWARE_VERSION,
      GET_BATTERY_VOLTAGE,
      GET_KSN,
      ENABLE_SWIPE,
      CHARGE_UP,
      IS_SWIPER_HERE;
   }
}
