import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stage map read from the jar's root, and the ground's scroll over it.
 */
public class MapData {

    /**
     * The ground's scroll in px: 0 at a stage's start, more negative as the map moves left.
     */
    public int scrollX;
    private byte[] data;

    /**
     * Reads the named map file from the jar's root and keeps its bytes; a failed read is printed.
     */
    public MapData(String name) {
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
