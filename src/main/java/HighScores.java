/*
 * Keeps a fixed-size high-score table as parallel name and score arrays ordered from best to
 * worst, stores it in an RMS record store, and can send the top entry to a score server.
 * initScores must run first, because it sizes count, names and scores, which every other method
 * indexes. loadScores and saveScores share recordStore and one layout: record 1 holds
 * storeVersion, and each later record holds one entry as five name bytes plus a big-endian score,
 * XOR-chained byte by byte. submitScore packs the top name and a checksum from computeChecksum
 * into a 12-byte packet, chains it in a similar way and sends it hex-encoded in an HTTP request.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class HighScores {
   /**
    * Number of table slots; names and scores both have this length and are sorted with the highest
    * score at index 0.
    */
   public int count;
   public String[] names;
   public int[] scores;
   /**
    * Name chosen on the name-entry screen; TextScreen reads it in its table mode, inserts it with
    * the pending score and sets it back to null.
    */
   public String playerName;
   /**
    * Stored alone in record 1 of the store and read back by loadScores.
    */
   public byte storeVersion;
   RecordStore recordStore;
   /**
    * Scratch buffers reused by loadScores and saveScores: recordBuffer holds one 9-byte entry and
    * versionBuffer the single version byte.
    */
   byte[] recordBuffer = null;
   byte[] versionBuffer = null;
   byte[] saveBuffer = null;
   // Placeholder score-signing tables; the score server's values go here.
   static final int[] mixFactors = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
   static final int[] mixOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Needs initScores to have run and names[0] to have at least five characters, since bytes 6 to
    * 10 copy name.charAt(0..4). The response body is read and ignored, and an IOException from
    * opening or reading propagates after the finally block closes whatever was opened.
    */
   void submitScore(String baseUrl, int gameId) throws IOException {
      int checksum = this.computeChecksum(this.names[0], this.scores[0]);
      String name = this.names[0];
      this.saveBuffer = new byte[12];
      // The checksum is stored big-endian; the byte cast keeps only the low eight bits, so the
      // sign extension of >> on a negative checksum does no harm.
      this.saveBuffer[0] = (byte)((checksum & 0xff000000) >> 24);
      this.saveBuffer[1] = (byte)((checksum & 0xff0000) >> 16);
      this.saveBuffer[2] = (byte)((checksum & 0xff00) >> 8);
      this.saveBuffer[3] = (byte)(checksum & 255);
      this.saveBuffer[4] = 5;
      // Byte 5 is the XOR of bytes 0 to 4, and byte 11 is the XOR of the name bytes 6 to 10, so
      // each half of the packet carries its own check byte.
      this.saveBuffer[5] = (byte)(this.saveBuffer[0] ^ this.saveBuffer[1] ^ this.saveBuffer[2] ^ this.saveBuffer[3] ^ this.saveBuffer[4]);

      for(int position = 0; position < 5; ++position) {
         this.saveBuffer[6 + position] = (byte)name.charAt(position);
      }

      this.saveBuffer[11] = (byte)(this.saveBuffer[6] ^ this.saveBuffer[7] ^ this.saveBuffer[8] ^ this.saveBuffer[9] ^ this.saveBuffer[10]);
      String hexData = "";
      // The chain starts from this fixed byte: byte 0 is XORed with it, and each later byte is
      // XORed with the encoded byte before it.
      byte previous = 123;

      // Each byte is XOR-chained with the previous encoded byte, then hex-encoded.
      for(int position = 0; position < 12; ++position) {
         this.saveBuffer[position] = (byte)(this.saveBuffer[position] ^ previous);
         previous = this.saveBuffer[position];
         // Masking with 255 maps a negative byte to 0..255; values below 16 get a leading zero so
         // every byte becomes exactly two lowercase hex digits, 24 characters in all, e.g. 10
         // becomes 0a.
         int value = this.saveBuffer[position] & 255;
         if(value < 16) {
            hexData = hexData + "0";
         }

         hexData = hexData + Integer.toHexString(value);
      }

      HttpConnection connection = null;
      InputStream stream = null;

      try {
         connection = (HttpConnection)Connector.open(baseUrl + "/addscore.php?data=" + hexData + "&g=" + gameId);
         stream = connection.openInputStream();
         connection.getType();
         // getLength returns -1 when the server gives no length, and the else branch then drains
         // the stream byte by byte.
         int length = (int)connection.getLength();
         if(length > 0) {
            byte[] response = new byte[length];
            stream.read(response);
         } else {
            while(stream.read() != -1) {
            }
         }
      } finally {
         if(stream != null) {
            stream.close();
         }

         if(connection != null) {
            connection.close();
         }

      }

   }

   void reset() {
   }

   /**
    * Inserts at the first slot whose score is strictly lower, shifts later entries down one and
    * drops the last one. Ties go below existing entries, and a score not above any entry is
    * discarded. E.g. scores 500, 400, 300 plus 450 become 500, 450, 400.
    */
   void insertScore(String name, int score) {
      for(int rank = 0; rank < this.count; ++rank) {
         if(score > this.scores[rank]) {
            for(int position = this.count - 1; position > rank; --position) {
               this.names[position] = this.names[position - 1];
               this.scores[position] = this.scores[position - 1];
            }

            this.names[rank] = name;
            this.scores[rank] = score;
            // Setting rank to count ends the outer loop, so the entry is written only once.
            rank = this.count;
         }
      }

   }

   /**
    * Returns 1 when the score is strictly greater than some entry, else 0; this matches the case
    * in which insertScore places it. With count 0 it returns 0.
    */
   int isHighScore(int score) {
      for(int rank = 0; rank < this.count; ++rank) {
         if(score > this.scores[rank]) {
            return 1;
         }
      }

      return 0;
   }

   void loadScores(String storeName) {
      try {
         // Passing false makes a missing store throw; the catch prints the error and the table
         // keeps its current contents.
         this.recordStore = RecordStore.openRecordStore(storeName, false);
         int recordCount = this.recordStore.getNumRecords();
         this.recordBuffer = new byte[9];
         this.versionBuffer = new byte[1];
         if(recordCount > 0) {
            // Record IDs start at 1: record 1 is the version byte and the entry for rank lives in
            // record rank + 2. Only count entries are read, so count must match the saved table.
            this.recordStore.getRecord(1, this.versionBuffer, 0);
            this.storeVersion = this.versionBuffer[0];

            for(int rank = 0; rank < this.count; ++rank) {
               this.recordStore.getRecord(rank + 2, this.recordBuffer, 0);

               // Undo the XOR chain, last byte first.
               for(int position = 8; position > 0; --position) {
                  // Going from byte 8 down means each predecessor is still encoded when it is
                  // used, which inverts the forward chain in saveScores; byte 0 was never changed.
                  this.recordBuffer[position] = (byte)(this.recordBuffer[position] ^ this.recordBuffer[position - 1]);
               }

               this.names[rank] = new String(this.recordBuffer, 0, 5);
               // Reassembles the big-endian score, masking each byte to 0..255 before shifting.
               this.scores[rank] = ((this.recordBuffer[5] & 255) << 24) + ((this.recordBuffer[6] & 255) << 16) + ((this.recordBuffer[7] & 255) << 8) + (this.recordBuffer[8] & 255);
            }
         }

         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("load highscores " + e.toString());
      }

   }

   /**
    * Rewrites the store from scratch: it closes any open store, deletes it, recreates it and adds
    * the version record and then one record per entry, so record IDs again run from 1 to count +
    * 1. Errors from closing or deleting are ignored because the store may not be open or may not
    * exist.
    */
   void saveScores(String storeName) {
      int allDefault = 1;

      for(int rank = 0; rank < this.count; ++rank) {
         // Saving is skipped only when every slot still holds the "karma" literal that initScores
         // sets.
         if(this.names[rank] != "karma") {
            allDefault = 0;
         }
      }

      if(allDefault != 1) {
         try {
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
            ;
         }

         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception e) {
            ;
         }

         try {
            this.recordStore = RecordStore.openRecordStore(storeName, true);
            this.recordStore.getNumRecords();
            this.recordBuffer = new byte[9];
            this.versionBuffer = new byte[1];
            this.versionBuffer[0] = this.storeVersion;
            this.recordStore.addRecord(this.versionBuffer, 0, 1);

            for(int rank = 0; rank < this.count; ++rank) {
               // Copies exactly five name bytes in the platform default encoding; a name shorter
               // than five bytes makes arraycopy throw, and the catch below reports it.
               System.arraycopy(this.names[rank].getBytes(), 0, this.recordBuffer, 0, 5);
               this.recordBuffer[5] = (byte)((this.scores[rank] & 0xff000000) >> 24);
               this.recordBuffer[6] = (byte)((this.scores[rank] & 0xff0000) >> 16);
               this.recordBuffer[7] = (byte)((this.scores[rank] & 0xff00) >> 8);
               this.recordBuffer[8] = (byte)(this.scores[rank] & 255);

               // XOR each byte with the already encoded byte before it.
               for(int position = 1; position < 9; ++position) {
                  // E.g. plain bytes p0, p1, p2 become p0, p1^p0, p2^(p1^p0).
                  this.recordBuffer[position] = (byte)(this.recordBuffer[position] ^ this.recordBuffer[position - 1]);
               }

               this.recordStore.addRecord(this.recordBuffer, 0, 9);
            }

            this.recordStore.closeRecordStore();
         } catch (Exception e) {
            System.out.println("savehighscores " + e.toString());
         }

      }
   }

   /**
    * Adds 12 to the sum of the character codes and takes the result mod 1000 as a multiplier, then
    * adds 1337 mod that value. The low three bits of the mixed value pick a slot in mixFactors and
    * mixOffsets. E.g. name "ab": 195 + 12 = 207, 1337 % 207 = 95, and score 100 gives 20795, slot
    * 3. All arithmetic wraps on int overflow.
    */
   int computeChecksum(String name, int score) {
      int seed = 1337;
      int bias = 12;
      int charSum = 0;

      int position;
      for(position = 0; position < name.length(); ++position) {
         charSum += name.charAt(position);
      }

      position = (charSum + bias) % 1000;
      int remainder = seed % position;
      int mixed = score * position + remainder;
      int slot = mixed & 7;
      int result = mixed * mixFactors[slot] + mixOffsets[slot];
      // Shifting result left by 3 clears its low three bits, so adding slot (0..7) stores the slot
      // there unchanged.
      return (result << 3) + slot;
   }

   /**
    * Decodes with the platform default charset; TextScreen passes its nameChars here when it
    * leaves name entry.
    */
   void setPlayerName(byte[] nameBytes) {
      this.playerName = new String(nameBytes);
   }

   /**
    * Replaces any existing arrays and fills every slot with the default name and scores that fall
    * by scoreStep from topScore, clamped at 0. E.g. 4 entries, 1000 and 400 give 1000, 600, 200,
    * 0.
    */
   void initScores(int entryCount, int topScore, int scoreStep) {
      this.count = entryCount;
      this.names = new String[this.count];
      this.scores = new int[this.count];

      for(int rank = 0; rank < this.count; ++rank) {
         this.names[rank] = "karma";
         this.scores[rank] = topScore;
         topScore -= scoreStep;
         if(topScore < 0) {
            topScore = 0;
         }
      }

   }

   void dispose() {
   }
}
