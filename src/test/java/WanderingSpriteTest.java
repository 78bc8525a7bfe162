/*
 * Tests enemy steering and overlap on mazes of 12 columns and 10 rows, stored at row * 12 + column
 * with a nonzero cell as a wall; cells are 8 pixels wide and 6 tall, so x 32, y 30 is cell (4,5).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WanderingSpriteTest
{
    /* Walls everywhere but a corridor of two cells, (4,5) and (5,5). */
    static byte[] corridor()
    {
        byte[] maze = new byte[120];
        java.util.Arrays.fill(maze, (byte) 1);
        maze[5 * 12 + 4] = 0;
        maze[5 * 12 + 5] = 0;
        return maze;
    }

    @Test
    public void itSetsOffTowardsAFreeSide()
    {
        WanderingSprite open = new WanderingSprite(40, 30, 50, false, new byte[120]);
        // In an open maze it sets off upwards.
        assertEquals(0, open.dirX);
        assertEquals(-1, open.dirY);
        WanderingSprite closed = new WanderingSprite(32, 30, 50, false, corridor());
        // In the corridor only the right side is free of (4,5).
        assertEquals(1, closed.dirX);
        assertEquals(0, closed.dirY);
    }

    @Test
    public void itTurnsBackAtTheEndOfACorridor()
    {
        byte[] maze = corridor();
        WanderingSprite sprite = new WanderingSprite(32, 30, 0, false, maze);
        for (int step = 0; step < 8; step++)
        {
            // Clearing lastMoveTime lets each update take a step.
            sprite.lastMoveTime = 0;
            sprite.update(maze);
        }
        // Eight steps take it from x 32 to 40, the start of the corridor's last cell, where it
        // turns back.
        assertEquals(40, sprite.posX);
        assertEquals(-1, sprite.dirX);
        sprite.lastMoveTime = 0;
        sprite.update(maze);
        // The next step goes left, to 39.
        assertEquals(39, sprite.posX);
    }

    @Test
    public void itOverlapsARectangleOnlyWhereTheyShareAPixel()
    {
        WanderingSprite sprite = new WanderingSprite(8, 6, 50, true, new byte[120]);
        sprite.setHitBox(0, 3, 8, 6);
        // The asserts put the box's right edge at x 15 and its bottom at y 14, so rectangles
        // starting at x 16 or y 15 miss.
        assertTrue(sprite.overlapsRect(15, 8, 8, 5));
        assertFalse(sprite.overlapsRect(16, 8, 8, 5));
        assertTrue(sprite.overlapsRect(8, 14, 8, 5));
        assertFalse(sprite.overlapsRect(8, 15, 8, 5));
    }
}
