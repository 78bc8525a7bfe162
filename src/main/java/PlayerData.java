/*
 * Holds player progress and settings, and loads a text resource made of an 8-byte header (data
 * length, string count, screen offsets) followed by length-prefixed strings.
 */
import game.engine.ResourceReader;
import app.ui.Sprite;

public class PlayerData {
    int level;
    int lives;
    int score;
    int difficulty;
    int gameId;
    int soundLevel;
    int secondToggle;

    short offsetX;
    short offsetY;
    short soundToggleX;
    short secondToggleX;
    String[] strings;
    int stringCount;
    int helpLineCount;

    Sprite sheet;

    public void load(String name)
    {
        byte[] header = ResourceReader.read(name, 8, 0);
        // Bytes 0 and 1 hold a big-endian total length that includes the header; 0x01 0x10 gives
        // 272 - 8 = 264 data bytes.
        int byteLength = ((0xFF & header[0]) << 8) + (0xFF & header[1]) - 8;

        int count = 0xFF & header[2];
        stringCount = count;
        helpLineCount = header[3];
        offsetX = header[4];
        offsetY = header[5];
        soundToggleX = header[6];
        secondToggleX = header[7];

        strings = new String[count];

        byte[] rawData = ResourceReader.read(name, byteLength, 8);

        // Each entry is a length byte followed by the text; the stored length counts itself.
        int i = 0;
        // A stored length of 6 yields a 5-character string.
        for (int index = 0; index < count; index++) {
            int strLength = 0xFF & rawData[i++];
            strings[index] = new String(rawData, i, strLength - 1);
            i += strLength - 1;
        }
        System.gc();
    }
}
