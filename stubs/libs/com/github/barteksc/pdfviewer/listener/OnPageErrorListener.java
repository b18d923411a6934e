/*
 * Stand-in for the page-error callback of barteksc android-pdf-viewer (not served by any registry
 * here); the app passes one to PDFView.Configurator.onPageError.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
