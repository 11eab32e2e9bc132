/*
 * Contract for model types that render themselves as JSON text.
 */
package com.tallano.location.toolkit.model;

public interface ToJson {
	/**
	 * 创建这个对象对应的Json字符串，如果有引用类型，依次叠加。
	 */
	String toJsonString();
}
