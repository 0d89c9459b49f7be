/*
 * Holds one element's saved state (index, name, charge, mass, position, id and the indexes of its
 * multiplet or overlapping elements) and converts it to and from a string row. The row has seven
 * fixed columns followed by one column per multiplet index, padded with "\0" up to the width the
 * caller passes, so rows for several elements can share one width. Reading stops at the first
 * padding or empty column, so a padded row gives back only the real indexes.
 */
package com.solrotra.nmr.analysis.moleculestructure.storagemodel;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

public class ChemicalElementStorage {
    /**
     * Fixed columns in order: index, name, charge, mass, x, y, id; multiplet indexes start at
     * column 7.
     */
    public static final int StringArray_Size = 7;
    
    private String id = null;
    private int index = 0;
    private String name = null;
    private int chargeValue = 0;
    private int mass = 0;
    private Point location = new Point();
    /**
     * Null until set or read from a row; chemicalElementToStringArray needs it to be non-null.
     */
    private List<Integer> multipletIndexList = null;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getChargeValue() {
        return chargeValue;
    }
    public void setChargeValue(int chargeValue) {
        this.chargeValue = chargeValue;
    }
    public int getMass() {
        return mass;
    }
    public void setMass(int mass) {
        this.mass = mass;
    }
    public Point getLocation() {
        return location;
    }
    public void setLocation(Point location) {
        this.location = location;
    }
    public List<Integer> getMultipletIndexList() {
        return multipletIndexList;
    }
    public void setMultipletIndexList(List<Integer> multipletIndexList) {
        this.multipletIndexList = multipletIndexList;
    }
    
    // Convert the data of the element object to string array
    public String[] chemicalElementToStringArray(int maxMultipletListSize) {
        // maxMultipletListSize must be at least the list size, or the first loop writes past the
        // end of the array.
        String[] elementStringArray = 
            new String[ChemicalElementStorage.StringArray_Size + maxMultipletListSize];
        
        elementStringArray[0] = Integer.toString( index );
        elementStringArray[1] = name;
        elementStringArray[2] = Integer.toString( chargeValue );
        elementStringArray[3] = Integer.toString( mass );
        elementStringArray[4] = Integer.toString( location.x );
        elementStringArray[5] = Integer.toString( location.y );
        elementStringArray[6] = id;
        
        // Set the multiples/overlap elements 
        int i = 0;
        for ( i = 0; i < multipletIndexList.size(); i++ ) {
            elementStringArray[ChemicalElementStorage.StringArray_Size + i]
                               = Integer.toString( multipletIndexList.get(i) );
        }
        // If the elements number in the multiple list is less than the maxMultipletListSize,
        // Add some default values for the empty position.
        for ( i += ChemicalElementStorage.StringArray_Size; i < maxMultipletListSize + ChemicalElementStorage.StringArray_Size; i++ ) {
            elementStringArray[i] = "\0";    
        }
        
        return elementStringArray;
    }
    
    // Convert a string array to a chemical element data object
    public void stringArrayToChemicalElement(String[] elementStringArray) {
        // Only null is rejected; a row needs at least seven entries, and a non-numeric value in a
        // numeric column throws NumberFormatException.
        if ( elementStringArray == null ) {
            NmrDPLog.proLogger().error("Parameter passed in is null in StringArrayToChemicalElement function!");
            return;
        }

          index = Integer.parseInt(elementStringArray[0]);
          name = elementStringArray[1];
          chargeValue = Integer.parseInt(elementStringArray[2]);
          mass = Integer.parseInt(elementStringArray[3]);
          // x and y are written into the existing Point, so a Point given to setLocation is
          // changed as well.
          location.x = Integer.parseInt(elementStringArray[4]);
          location.y = Integer.parseInt(elementStringArray[5]);
          id = elementStringArray[6];
        // Get the multiples/overlap elements 
          multipletIndexList = new ArrayList<Integer>();
        for ( int i = ChemicalElementStorage.StringArray_Size; i < elementStringArray.length 
                && elementStringArray[i].compareTo("") != 0
                && elementStringArray[i].compareTo("\0") != 0; i++ ) {
            multipletIndexList.add( Integer.parseInt( elementStringArray[i] ) );
        }
    }
    
}
