/*
 * Plain record of one history entry: a path, a name and a read location.
 */
package com.baidu.shucheng91.favorite;

public final class FavoriteEntry {
	public String path;
	public long location;
	public String name;
}
