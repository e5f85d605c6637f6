/*
 * Empty Serializable base that lets push results travel as Intent extras.
 */
package com.melvirex.lite.model;

import java.io.Serializable;

public abstract class PushPayload implements Serializable{

}
