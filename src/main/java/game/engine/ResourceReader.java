/*
 * Loads a fixed-length slice of a packaged resource into a new array, turning a missing resource
 * or a read failure into a RuntimeException so callers need no checked handling.
 */
package game.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader
{
    /*
     * Reads length bytes at offset of the packaged resource name.
     */
    public static byte[] read(String name, int length, int offset)
    {
        InputStream stream = ResourceReader.class.getResourceAsStream("/" + name);
        if (stream == null)
            throw new RuntimeException("missing resource " + name);
        byte data[] = new byte[length];
        try
        {
            DataInputStream input = new DataInputStream(stream);
            input.skipBytes(offset);
            // readFully fails with an EOFException, caught below, when the resource ends before
            // length bytes have been read.
            input.readFully(data);
            input.close();
        } catch (IOException exception)
        {
            throw new RuntimeException(name + ": " + exception.toString());
        }
        return data;
    }
}
