/*
 * Wraps one PDF file for the reader. createPdfParser loads it, or marks it locked when a password
 * is needed; in that case document and renderer stay null, and queries answer -1 or null until
 * authenticatePassword succeeds. Page sizes and link rectangles are converted from the crop box
 * and page rotation into displayed points. drawPage scales that displayed size to the requested
 * pixel size. onDestroy releases the document, after which every query behaves as if nothing were
 * open.
 */
package com.baidu.shucheng91.bookread.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DisplayConfig;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF access for the reader over PDFBox (the Android port): opening with or without a password,
 * page count and sizes, rendering of a page or a slice of it into a bitmap, the links of a page
 * and the outline. Sizes and link areas are in points, as the page is displayed (crop box, page
 * rotation applied). The document is not thread-safe, so every access is serialized.
 */
public class PdfParser {
    /**
     * Kept so a locked file can be loaded again with a password.
     */
    private final File file;
    private PDDocument document;
    private PDFRenderer renderer;
    private boolean locked;
    /**
     * Created on the first draw and reused for every later render.
     */
    private Paint paint;

    private PdfParser(File file) {
        this.file = file;
    }

    /**
     * Opens the PDF at path. A protected file opens locked (needsPassword() is true until
     * authenticatePassword succeeds). Throws when the file is missing or no PDF.
     */
    public static PdfParser createPdfParser(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no pdf file: " + path);
        }
        // PDFBox on Android must have its resource loader initialised before a document is loaded;
        // without an application context the load goes ahead uninitialised.
        if (!PDFBoxResourceLoader.isReady() && ApplicationInit.appContext != null) {
            PDFBoxResourceLoader.init(ApplicationInit.appContext);
        }
        PdfParser parser = new PdfParser(new File(path));
        try {
            parser.setDocument(PDDocument.load(parser.file));
        } catch (InvalidPasswordException e) {
            // The parser is still returned, with no document, so the caller can ask for the
            // password.
            parser.locked = true;
        }
        return parser;
    }

    private void setDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        // Clearing locked here is what makes needsPassword false after a successful password load.
        this.locked = false;
    }

    /** True while the file is protected and no right password was given. */
    public synchronized boolean needsPassword() {
        return locked;
    }

    /** Opens a protected file with password; false when the password is wrong. */
    public synchronized boolean authenticatePassword(String password) {
        if (!locked) {
            return true;
        }
        try {
            // A null password is tried as the empty string.
            setDocument(PDDocument.load(file, password == null ? "" : password));
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        } catch (IOException e) {
            // Other read failures are logged and reported like a wrong password.
            ErrorLogger.error(e);
            return false;
        }
    }

    /** The number of pages, or -1 when the document is not open. */
    public synchronized int countPages() {
        if (document == null) {
            return -1;
        }
        try {
            return document.getNumberOfPages();
        } catch (RuntimeException e) {
            ErrorLogger.error(e);
            return -1;
        }
    }

    private PDPage page(int index) {
        // Out-of-range indexes give null rather than throwing, e.g. index 5 of a 5-page file.
        if (document == null || index < 0 || index >= document.getNumberOfPages()) {
            return null;
        }
        return document.getPage(index);
    }

    private static boolean turned(PDPage page) {
        // Normalises any multiple of 90 into 0..359, e.g. -90 gives ((-90 % 360) + 360) % 360 =
        // 270.
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        return rotation == 90 || rotation == 270;
    }

    /** The displayed size of page index in points, or null when there is no such page. */
    public synchronized DisplayConfig getPageSize(int index) {
        try {
            PDPage page = page(index);
            if (page == null) {
                return null;
            }
            PDRectangle box = page.getCropBox();
            int width = Math.round(box.getWidth());
            int height = Math.round(box.getHeight());
            // A quarter turn swaps the sides, e.g. a 612 x 792 crop box rotated 90 is reported as
            // 792 x 612.
            return turned(page) ? new DisplayConfig(height, width) : new DisplayConfig(width, height);
        } catch (RuntimeException e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    /**
     * Renders page index scaled to pageWidth x pageHeight pixels, and of that picture the slice
     * starting at (sliceX, sliceY), sliceWidth x sliceHeight pixels, into the top left of bitmap.
     */
    public synchronized void drawPage(int index, Bitmap bitmap, int pageWidth, int pageHeight, int sliceX,
            int sliceY, int sliceWidth, int sliceHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is painted white before any checks, so a page that cannot be drawn still
        // leaves a blank white slice.
        canvas.drawColor(Color.WHITE);
        PDPage page = page(index);
        if (page == null || renderer == null || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        PDRectangle box = page.getCropBox();
        float width = turned(page) ? box.getHeight() : box.getWidth();
        float height = turned(page) ? box.getWidth() : box.getHeight();
        // Guards the divisions below against a zero-size crop box.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        // Limits drawing to the slice, and never beyond the bitmap, so the rest of the bitmap
        // keeps its white.
        canvas.clipRect(0, 0, Math.min(sliceWidth, bitmap.getWidth()), Math.min(sliceHeight, bitmap.getHeight()));
        // Shifts the page so that the slice's top left lands at the bitmap's origin, e.g. sliceX
        // 600 moves the page 600 pixels to the left.
        canvas.translate(-sliceX, -sliceY);
        try {
            // The scale turns points into pixels, e.g. a 612-point-wide page drawn at pageWidth
            // 1224 gets a scale of 2; the two axes are scaled separately.
            renderer.renderPageToGraphics(index, paint, canvas, pageWidth / width, pageHeight / height);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.error(e);
        }
    }

    /** The link areas of page index (empty when it has none). */
    public synchronized LinkInfo[] getPageLinks(int index) {
        ArrayList<LinkInfo> links = new ArrayList<>();
        try {
            PDPage page = page(index);
            if (page == null) {
                return new LinkInfo[0];
            }
            PDRectangle box = page.getCropBox();
            int rotation = ((page.getRotation() % 360) + 360) % 360;
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle rect = link.getRectangle();
                if (rect == null) {
                    continue;
                }
                int target = -1;
                String uri = null;
                PDAction action = link.getAction();
                // A URI action gives an outside link, a GoTo action its page, and a link without
                // an action uses its own destination; other action types are skipped.
                if (action instanceof PDActionURI) {
                    uri = ((PDActionURI) action).getURI();
                } else if (action instanceof PDActionGoTo) {
                    target = pageOf(((PDActionGoTo) action).getDestination());
                } else if (action == null) {
                    target = pageOf(link.getDestination());
                }
                // Links whose destination cannot be resolved to a page or address are left out.
                if (target < 0 && uri == null) {
                    continue;
                }
                float[] a = toView(box, rotation, rect.getLowerLeftX(), rect.getLowerLeftY());
                float[] b = toView(box, rotation, rect.getUpperRightX(), rect.getUpperRightY());
                // The two corners are ordered again because rotation can swap them, e.g. at 180
                // the lower-left corner maps to the bottom right.
                links.add(new LinkInfo(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]),
                        Math.max(a[1], b[1]), target, uri));
            }
        } catch (IOException | RuntimeException e) {
            // On a failure the links gathered so far are still returned.
            ErrorLogger.error(e);
        }
        return links.toArray(new LinkInfo[links.size()]);
    }

    /** A point in PDF user space to displayed page coordinates (top left origin, y down). */
    private static float[] toView(PDRectangle box, int rotation, float x, float y) {
        // Coordinates are taken relative to the crop box and y is flipped, e.g. (100, 700) in a
        // 612 x 792 box at (0,0) gives u 100, v 92; at rotation 90 that becomes (792 - 92, 100) =
        // (700, 100).
        float u = x - box.getLowerLeftX();
        float v = box.getUpperRightY() - y;
        float w = box.getWidth();
        float h = box.getHeight();
        switch (rotation) {
        case 90:
            return new float[] {h - v, u};
        case 180:
            return new float[] {w - u, h - v};
        case 270:
            return new float[] {v, w - u};
        default:
            return new float[] {u, v};
        }
    }

    /** The zero-based page a destination leads to, or -1. */
    private int pageOf(PDDestination destination) throws IOException {
        PDPageDestination pageDestination = null;
        if (destination instanceof PDPageDestination) {
            pageDestination = (PDPageDestination) destination;
        } else if (destination instanceof PDNamedDestination) {
            PDDocumentCatalog catalog = document.getDocumentCatalog();
            // A named destination is looked up in the document catalog; an unknown name yields
            // null and so -1.
            pageDestination = catalog.findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (pageDestination == null) {
            return -1;
        }
        PDPage page = pageDestination.getPage();
        if (page != null) {
            // A destination holding a page object is resolved by its position in the page tree; a
            // page not in the tree gives -1.
            return document.getPages().indexOf(page);
        }
        int number = pageDestination.getPageNumber();
        // Otherwise the stored page number is used when it lies within the document.
        return number >= 0 && number < document.getNumberOfPages() ? number : -1;
    }

    /**
     * The outline as a flat list in document order, level 0 at the top; null when the document
     * has none.
     */
    public synchronized OutlineItem[] getOutline() {
        if (document == null) {
            return null;
        }
        try {
            PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
            if (outline == null) {
                return null;
            }
            List<OutlineItem> items = new ArrayList<>();
            addOutline(outline.getFirstChild(), 0, items, 0);
            // An outline with no entries is reported as null, the same as no outline.
            return items.isEmpty() ? null : items.toArray(new OutlineItem[items.size()]);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    private void addOutline(PDOutlineItem item, int level, List<OutlineItem> items, int depth) throws IOException {
        // a bounded depth and count guard against outline loops in damaged files
        int count = 0;
        // Nesting stops at depth 64 and each sibling chain at 100000 entries, so a looped outline
        // cannot run forever.
        while (item != null && depth < 64 && count < 100000) {
            int pageIndex = -1;
            PDPage page = item.findDestinationPage(document);
            if (page != null) {
                pageIndex = document.getPages().indexOf(page);
            }
            // An entry whose page cannot be found points at page 0.
            items.add(new OutlineItem(level, item.getTitle(), Math.max(pageIndex, 0)));
            if (item.hasChildren()) {
                addOutline(item.getFirstChild(), level + 1, items, depth + 1);
            }
            item = item.getNextSibling();
            count++;
        }
    }

    /** Closes the document. */
    public synchronized void onDestroy() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
            // Clearing both fields makes later calls answer as for an unopened file.
            document = null;
            renderer = null;
        }
    }
}
