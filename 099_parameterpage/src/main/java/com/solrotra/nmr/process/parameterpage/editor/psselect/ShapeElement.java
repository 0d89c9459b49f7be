package com.solrotra.nmr.process.parameterpage.editor.psselect;

/**
 * One shape file of the shape library, known by its name.
 */
public class ShapeElement {

    private String name;

    public ShapeElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
