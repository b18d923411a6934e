/*
 * Stand-in for the page fit policy of barteksc android-pdf-viewer (not served by any registry
 * here); the app only asks pages to fit the view's width.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * The real library also has HEIGHT and BOTH.
     */
    WIDTH
}
