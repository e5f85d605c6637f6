package com.nd.android.pandareaderlib.data.record;

/**
 * A record that remembers where a book was being read (chapter and position): the common type of
 * the bookmark (favorite.model.FavoriteBook), the note (BookSummary) and the history entry
 * (BookDetail), under which the online-book opener (zone.ndaction.BookOpener) keeps the record it
 * resumes from; its handler casts it back to the kind it is.
 */
public interface ChapterInfoHolder {
}
