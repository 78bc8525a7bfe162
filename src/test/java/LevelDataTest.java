import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelDataTest
{
    @Test
    public void aSectionHoldsItsLevelsCells()
    {
        byte[] first = LevelData.loadSection(0);
        // A section is 12 columns by 10 rows, one byte a cell, row by row. Cell (x, y) is at y *
        // 12 + x.
        assertEquals(120, first.length);
        assertEquals(9, first[5]);
        assertEquals(5, first[9 * 12]);
        assertEquals(6, first[9 * 12 + 11]);
        byte[] last = LevelData.loadSection(14);
        assertEquals(9, last[12 + 6]);
        assertEquals(6, last[119]);
    }

    @Test
    public void theEdgeMapShapesWallsByTheirNeighbours()
    {
        byte[] edges = LevelData.buildEdgeMap(0, LevelData.levelStyles[0]);
        // Row 1, column 1 of level 0.
        assertEquals(4, edges[12 + 1]); // a wall below only
        assertEquals(3, edges[4]); // a wall to the left only
        assertEquals(7, edges[12 + 4]); // floor under a wall
        assertEquals(0, edges[12 + 5]); // floor under the exit
        byte[] last = LevelData.buildEdgeMap(14, LevelData.levelStyles[14]);
        // Column 0 and column 11 of the top row both take the outer-wall shape.
        assertEquals(2, last[0]); // the outer columns count as walls
        assertEquals(2, last[11]);
    }
}
