package com.solrotra.nmr.process.parameterpage.editor.psselect;

/**
 * One pulse sequence (.ps file) of the pulse sequence library: its name, description and
 * dimension ("1", "2" or "3").
 */
public class PsElement {

    private String name;

    private String description;

    private String dimension;

    public PsElement(String name, String description, String dimension) {
        this.name = name;
        this.description = description;
        this.dimension = dimension;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDimension() {
        return dimension;
    }
}
