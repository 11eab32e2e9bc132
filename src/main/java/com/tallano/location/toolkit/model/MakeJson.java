/*
 * Contract for appending an object's JSON text to a given StringBuilder.
 */
package com.tallano.location.toolkit.model;

public interface MakeJson {
    /**
     * 创建这个对象对应的Json字符串，如果有引用类型，依次叠加。
     */
    StringBuilder makeJsonString(StringBuilder sb);
}
