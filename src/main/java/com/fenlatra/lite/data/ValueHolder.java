/*
 * Holds one value of any type, set once in the constructor and read back later, inside a
 * Serializable wrapper.
 */
package com.fenlatra.lite.data;

import java.io.Serializable;

/**
 * 值包装类, 用于传递数据
 */
public final class ValueHolder<D> implements Serializable{
	//可支持多种数据类型,如果需要传递多个数据，传递集合List<Data>, Map<key, Data>
	private D value;
	public ValueHolder(D value) {
		this.value = value;
	}
	
	/**
	 * 获取值
	 */
	public final D getValue() {
		return value;
	}
}
