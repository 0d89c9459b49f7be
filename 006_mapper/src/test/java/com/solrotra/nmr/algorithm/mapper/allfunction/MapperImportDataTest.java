/*
 * Writes a small mapper file to a temporary folder and checks that calc_xyz_from_MapperData turns
 * its two points into four vectors (x, y, z, Bz) with one entry per point; a file that does not
 * exist gives null.
 */
package com.solrotra.nmr.algorithm.mapper.allfunction;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.ejml.data.DMatrixRMaj;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapperImportDataTest {

    /** Job "decomposition demo": demo1 reads a mapper file through calc_xyz_from_MapperData. */
    @Test
    void convertsMapperFileToWorldCoordinates(@TempDir Path dir) throws Exception {
        Path ana = dir.resolve("map.ana");
        // After the header, each point has six lines. The expected vectors imply that the first
        // value minus Ref z (12 − 10 = 2) is z, the second is an angle in degrees and the third a
        // radius (90° and 10 give (0, 10)), and the fourth is Bz.
        Files.write(ana, Arrays.asList("Mapper data", "Probe: test", "Points: 2", "Ref z: 10",
                "a: 1", "b: 2", "c: 3", "d: 4", "Bz",
                "12", "90", "10", "400.5", "0", "0",
                "8", "0", "5", "-2.5", "0", "0"));

        List<DMatrixRMaj> r = MapperImportData.calc_xyz_from_MapperData(ana.toString());

        assertEquals(4, r.size());
        assertArrayEquals(new double[] {0, 5}, r.get(0).getData(), 1e-12);
        assertArrayEquals(new double[] {10, 0}, r.get(1).getData(), 1e-12);
        assertArrayEquals(new double[] {2, -2}, r.get(2).getData(), 1e-12);
        assertArrayEquals(new double[] {400.5, -2.5}, r.get(3).getData(), 1e-12);
    }

    @Test
    void missingFileGivesNull(@TempDir Path dir) {
        assertNull(MapperImportData.calc_xyz_from_MapperData(dir.resolve("none.ana").toString()));
    }
}
