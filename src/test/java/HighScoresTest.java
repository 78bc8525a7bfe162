/*
 * Checks the high-score table's ranking, its round trip through the phone's record store and its
 * checksum, on a phone started once for the whole class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest
{
    static hokeypokey game;

    @BeforeClass
    public static void startPhone()
    {
        game = Phone.start(); // the record store is the phone's
    }

    @AfterClass
    public static void stopPhone()
    {
        Phone.stop(game);
    }

    @Test
    public void aScoreGoesInAtItsRankOnlyWhenItBeatsOne()
    {
        HighScores table = new HighScores();
        table.initScores(5, 500, 100);
        table.insertScore("first", 600);
        table.insertScore("forth", 350);
        // A score equal to the lowest does not go in: after 600 and 350 the table is 600, 500,
        // 400, 350, 300, and this 300 leaves it so.
        table.insertScore("tied!", 300);
        assertEquals(1, table.isHighScore(301));
        assertEquals(0, table.isHighScore(300));
        // 301 beats 300 and replaces it as the fifth entry.
        table.insertScore("fifth", 301);
        assertArrayEquals(new int[] {600, 500, 400, 350, 301}, table.scores);
        assertArrayEquals(new String[] {"first", "karma", "karma", "forth", "fifth"}, table.names);
    }

    @Test
    public void theRecordStoreGivesBackWhatWasSaved()
    {
        HighScores table = new HighScores();
        table.initScores(5, 500, 100);
        table.saveScores("roundtrip"); // the untouched table is not saved
        HighScores stored = new HighScores();
        stored.initScores(5, 0, 0);
        stored.loadScores("roundtrip");
        // A first score of 0 shows the load left the zeroed defaults unchanged.
        assertEquals(0, stored.scores[0]);

        table.storeVersion = 3;
        // Scores whose bytes include 0x80 and 0xff check that each byte of the stored int survives
        // with its sign.
        table.insertScore("zz 9z", 0x7f80ff01);
        table.insertScore("mixed", 0x00ff8000);
        table.saveScores("roundtrip");
        stored.loadScores("roundtrip");
        assertEquals(3, stored.storeVersion);
        assertArrayEquals(table.names, stored.names);
        assertArrayEquals(table.scores, stored.scores);
    }

    @Test
    public void theChecksumEndsInTheMixedScoresSlot()
    {
        HighScores table = new HighScores();
        // with the placeholder signing tables, the checksum is the slot alone
        assertEquals(1, table.computeChecksum("karma", 500));
        assertEquals(0, table.computeChecksum("abcde", 7));
        assertEquals(3, table.computeChecksum("abcde", 8));
    }
}
