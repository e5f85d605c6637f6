/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package com.baidu.shucheng91.zone.novelzone;

import java.io.Serializable;

public final class EmptySerializable implements Serializable {
}
