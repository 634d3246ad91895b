/*
 * Reads a text file of decimal numbers into a short array, one value per line, skipping lines that
 * begin with '#'. Reading stops at the first non-comment line that has no digits, or after the
 * last line. Any failure, including a missing file, is rethrown as a RuntimeException.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class DefaultCalibrationValuesShort {
	private final short[] data;
	
	public DefaultCalibrationValuesShort(File file) {
		List<Short> list = new ArrayList<Short>();
		Pattern findNumbers = Pattern.compile("\\d+");
		Pattern findComments = Pattern.compile("^#", Pattern.MULTILINE);
		
		try(Scanner lineScanner = new Scanner(new BufferedReader(new FileReader(file)))) {
            while (true) {
                // comment lines are skipped, other lines hold one value each.
                if (lineScanner.findInLine(findComments) == null) {
                	// Takes only the first run of digits on the line, so a line like 'x 12 34'
                	// yields 12. Minus signs are not matched, and a blank line ends the read.
                	String token =lineScanner.findInLine(findNumbers);
                	if (token == null) {
                		break;
                	}
                	// A value above 32767 makes parseShort throw, which surfaces as a
                	// RuntimeException.
                	list.add(Short.parseShort(token));
                	
                	if (!lineScanner.hasNextLine()) {
                		break;
                	}
                }
                
                lineScanner.nextLine();
            }
        } catch (FileNotFoundException e) {
        	throw new RuntimeException(e);
        } catch (Throwable e) {
			throw new RuntimeException(e);
		}
		
		data = toPrimitiveArray(list, short[].class);
    }
	
	public short[] getData() {
		return data;
	}
	
	/**
	 * Copies the boxed values into a new primitive array of the requested type by reflection,
	 * unboxing each one; a non-array or non-primitive component type is rejected.
	 */
	private static <P> P toPrimitiveArray(List<?> list, Class<P> arrayType) {
	    if (!arrayType.isArray()) {
	        throw new IllegalArgumentException(arrayType.toString());
	    }
	    Class<?> primitiveType = arrayType.getComponentType();
	    if (! primitiveType.isPrimitive()) {
	        throw  new IllegalArgumentException(primitiveType.toString());
	    }
	    Object primitiveArray = arrayType.cast(Array.newInstance(primitiveType, list.size()));
	    for (int i = 0; i < list.size(); i++) {
	        Array.set(primitiveArray, i, list.get(i));
	    }
	    return arrayType.cast(primitiveArray);
	}
}
