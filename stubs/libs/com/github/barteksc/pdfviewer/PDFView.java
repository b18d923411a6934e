/*
 * Stand-in for the PDFView of barteksc android-pdf-viewer, a library that no registry here serves.
 * It keeps only what the app calls (fromFile(...).onPageError(...).pageFitPolicy(...).load()) so
 * that the check-in report and the digital-signature preview run; it renders nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator();
    }

    /** Collects the display options of one document; load() shows it (here: nothing). */
    public class Configurator {

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            return this;
        }

        /**
         * Does nothing, so the page-error listener is never called; the real viewer calls it when
         * a page fails to load.
         */
        public void load() {
        }
    }
}
