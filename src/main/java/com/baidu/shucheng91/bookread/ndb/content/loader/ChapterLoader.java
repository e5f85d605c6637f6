package com.baidu.shucheng91.bookread.ndb.content.loader;

/** The online NDB loader under the name this package's callers use. */
public class ChapterLoader extends com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader {
}
