/*
 * Serializable, JSON-convertible shape exposing a type name and coordinates of type T.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

public interface Geometry<T> extends MakeJSONObject, Serializable {
	String getType();

	T getCoordinates();

	void setCoordinates(T coordinates);
}
