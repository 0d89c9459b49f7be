/*
 * Static registry of named color palettes, filled once when the class loads: four ten-color
 * palettes go into one list and three twenty-color palettes into another. Callers can read either
 * list directly, get both joined with the ten-color ones first, or look up one palette by exact
 * name through that joined list. No method here adds or removes palettes after loading, so the two
 * init methods fix what every getter returns.
 */
package com.solrotra.nmr.process.diagram.pref;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

/**
 * 调色板注册表
 */
public class ColorPaletteRegistry {

    /**
     * Holds only ten-color palettes, in insertion order. It is declared before the static block so
     * the list already exists when the block fills it, because static initializers run in textual
     * order.
     */
    private static final List<ColorPalette> palettes10 = new ArrayList<>();
    private static final List<ColorPalette> palettes20 = new ArrayList<>();

    static {
        // Ten-color palettes are added before twenty-color ones, and that order carries into
        // getAllPalettes and so into which palette a name lookup finds first.
        initPalettes10();
        initPalettes20();
    }

    /**
     * Each entry is a ColorPalette built from two strings and an array of exactly ten RGB values,
     * kept in the order given.
     */
    private static void initPalettes10() {
        // Black10 - 黑色系
        palettes10.add(new ColorPalette("Black10", "Black10", new RGB[]{
            new RGB(5, 5, 5),
            new RGB(24, 24, 24),
            new RGB(43, 43, 43),
            new RGB(62, 62, 62),
            new RGB(81, 81, 81),
            new RGB(100, 100, 100),
            new RGB(119, 119, 119),
            new RGB(138, 138, 138),
            new RGB(157, 157, 157),
            new RGB(170, 170, 170)
        }));

        // Blue10
        palettes10.add(new ColorPalette("Blue10", "Blue10", new RGB[]{
            new RGB(39, 107, 233),
            new RGB(15, 60, 140),
            new RGB(75, 145, 235),
            new RGB(25, 85, 185),
            new RGB(55, 125, 220),
            new RGB(10, 45, 120),
            new RGB(65, 135, 225),
            new RGB(30, 95, 195),
            new RGB(85, 130, 200),
            new RGB(48, 115, 210)
        }));

        // Pastel10
        palettes10.add(new ColorPalette("Pastel10", "Pastel10", new RGB[]{
            new RGB(31, 119, 180),
            new RGB(255, 127, 14),
            new RGB(44, 160, 44),
            new RGB(214, 39, 40),
            new RGB(148, 103, 189),
            new RGB(140, 86, 75),
            new RGB(227, 119, 194),
            new RGB(127, 127, 127),
            new RGB(188, 189, 34),
            new RGB(23, 190, 207)
        }));

        // Vivid10 - 鲜艳配色
        palettes10.add(new ColorPalette("Vivid10", "Vivid10", new RGB[]{
            new RGB(228, 26, 28),
            new RGB(55, 126, 184),
            new RGB(77, 175, 74),
            new RGB(152, 78, 163),
            new RGB(255, 127, 0),
            new RGB(255, 185, 30),
            new RGB(166, 86, 40),
            new RGB(247, 129, 191),
            new RGB(153, 153, 153),
            new RGB(102, 194, 165)
        }));
    }

    /**
     * Same pattern as the ten-color set, but every array here holds twenty RGB values.
     */
    private static void initPalettes20() {
        // Tab20 - 20色调色板
        palettes20.add(new ColorPalette("Tab20", "Tab20", new RGB[]{
            new RGB(5, 5, 5),
            new RGB(14, 14, 14),
            new RGB(23, 23, 23),
            new RGB(32, 32, 32),
            new RGB(41, 41, 41),
            new RGB(50, 50, 50),
            new RGB(59, 59, 59),
            new RGB(68, 68, 68),
            new RGB(77, 77, 77),
            new RGB(86, 86, 86),
            new RGB(95, 95, 95),
            new RGB(104, 104, 104),
            new RGB(113, 113, 113),
            new RGB(122, 122, 122),
            new RGB(131, 131, 131),
            new RGB(140, 140, 140),
            new RGB(149, 149, 149),
            new RGB(158, 158, 158),
            new RGB(167, 167, 167),
            new RGB(170, 170, 170)
        }));

        // Tab20b
        palettes20.add(new ColorPalette("Tab20b", "Tab20b", new RGB[]{
            new RGB(57, 59, 121),
            new RGB(82, 84, 163),
            new RGB(107, 110, 207),
            new RGB(120, 122, 190),
            new RGB(99, 121, 57),
            new RGB(140, 162, 82),
            new RGB(181, 207, 107),
            new RGB(130, 160, 80),
            new RGB(140, 109, 49),
            new RGB(189, 158, 57),
            new RGB(231, 186, 82),
            new RGB(170, 140, 80),
            new RGB(132, 60, 57),
            new RGB(173, 73, 74),
            new RGB(214, 97, 107),
            new RGB(190, 90, 100),
            new RGB(123, 65, 115),
            new RGB(165, 81, 148),
            new RGB(206, 109, 189),
            new RGB(170, 100, 160)
        }));

        // Tab20c
        palettes20.add(new ColorPalette("Tab20c", "Tab20c", new RGB[]{
            new RGB(31, 119, 180),
            new RGB(57, 148, 209),
            new RGB(107, 174, 214),
            new RGB(165, 205, 230),
            new RGB(34, 139, 34),
            new RGB(74, 177, 74),
            new RGB(122, 196, 122),
            new RGB(180, 222, 180),
            new RGB(214, 39, 40),
            new RGB(237, 102, 93),
            new RGB(245, 150, 145),
            new RGB(251, 196, 191),
            new RGB(148, 103, 189),
            new RGB(180, 148, 200),
            new RGB(206, 186, 216),
            new RGB(233, 220, 237),
            new RGB(255, 127, 14),
            new RGB(255, 160, 50),
            new RGB(255, 193, 110),
            new RGB(255, 222, 170)
        }));
    }

    /**
     * 获取所有10色调色板
     */
    public static List<ColorPalette> getPalettes10() {
        // Returns the registry's own list rather than a copy, so any change a caller makes to it
        // is seen by later calls and lookups.
        return palettes10;
    }

    /**
     * 获取所有20色调色板
     */
    public static List<ColorPalette> getPalettes20() {
        return palettes20;
    }

    /**
     * 获取所有调色板
     */
    public static List<ColorPalette> getAllPalettes() {
        // A new list is built on each call with the ten-color palettes first, so changing the
        // result leaves the registry untouched.
        List<ColorPalette> all = new ArrayList<>();
        all.addAll(palettes10);
        all.addAll(palettes20);
        return all;
    }

    /**
     * 通过名称查找调色板
     */
    public static ColorPalette getPaletteByName(String name) {
        // Null or empty names return null without scanning.
        if (name == null || name.isEmpty()) {
            return null;
        }
        // Scans the freshly joined list and returns the first palette whose getName() equals the
        // argument exactly, case included. A twenty-color palette is found only when no ten-color
        // palette has the same name.
        for (ColorPalette palette : getAllPalettes()) {
            if (palette.getName().equals(name)) {
                return palette;
            }
        }
        // Null when no name matches.
        return null;
    }
}
