/*
 * Holds one database table field as a name paired with a mutable value object, whose identity
 * comes from the name alone. Equality and hashing use only the name, so a field can be matched by
 * its name string, and cloning keeps the name while passing the value through
 * EBToolkit.cloneObject.
 */
package com.eb.radi;

import com.eb.util.EBToolkit;
import com.eb.util.PubliclyCloneable;

import java.io.Serializable;

/**
 * Class describing DB table field.<br>
 * Name of field and it's value as a object.<br>
 */

public class Field implements PubliclyCloneable, Serializable {
	 private static final long serialVersionUID = 6552260726387183372L;

	private String  fieldName;
	private Object  fieldValue;

	// ............................................................... Field
	Field(String name) {
		// A field made from a name alone starts with a null value.
		this(name, null);
	}

	// .............................................................. Field
	Field(String name, Object value) {
		fieldName = name;
		setValue(value);
	}

	// ................................................................. getName
	public String getName() {
		return fieldName;
	}

	

	// ................................................................. setValue
	public void setValue(Object value) {
		fieldValue = value;
	}

	// ................................................................. getValue
	/**
	 * Retrieve currenty contained data
	 */
	public Object getValue() {
		return fieldValue;
	}

	// ................................................................. equals
	public boolean equals (Object obj) {
		if (obj instanceof Field) {
			Field f = (Field) obj;
			// Values are ignored, so two fields with the same name are equal even when their
			// values differ.
			return f.fieldName.equals(fieldName);
		} else if (obj instanceof String) {
			// A plain String matches when it equals the name, so a field named id equals "id".
			return fieldName.equals(obj);
		}
		return super.equals(obj);
	}

	// .............................................................. hashCode
	public int hashCode() {
		// Hashes only the name, matching equals, so hash sets and maps key fields by name.
		return fieldName.hashCode();
	}

	// ............................................................. clone
	public Object clone() {
		// Passes true along with the value to EBToolkit.cloneObject, and the name is reused as is.
		return new Field(fieldName, EBToolkit.cloneObject(fieldValue, true));
	}
}
