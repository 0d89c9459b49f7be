/*
 * Parses a comma-separated text file into a float matrix, one row for each non-blank line. Each
 * row has as many cells as its own line, so a ragged file gives a ragged array.
 */
package FenleVel;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a 2D spectrum stored as CSV: one matrix row per line, values separated by commas.
 */
public class ReadData {

    public static float[][] readCsv(String path) throws IOException {
        List<float[]> rows = new ArrayList<>();
        // try-with-resources closes the reader even when parsing throws.
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // String.split drops trailing empty strings, so "1,2," gives two cells, while
                // "1,,2" fails in Float.parseFloat on the empty cell.
                String[] cells = line.split(",");
                float[] row = new float[cells.length];
                for (int j = 0; j < cells.length; j++) {
                    row[j] = Float.parseFloat(cells[j].trim());
                }
                rows.add(row);
            }
        }
        return rows.toArray(new float[0][]);
    }
}
