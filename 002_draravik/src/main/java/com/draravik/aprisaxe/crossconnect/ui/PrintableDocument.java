package com.draravik.aprisaxe.crossconnect.ui;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;

/**
 * The document shown in an editor pane, made ready for the printer.
 */
public final class PrintableDocument
{
    private final JEditorPane pane;

    /**
     * @param pane the pane whose document is printed
     */
    public PrintableDocument(JEditorPane pane)
    {
        this.pane = pane;
    }

    /**
     * Shows the print dialog and, unless the user cancels it, prints the document fitted to the
     * page width.
     * 
     * @throws PrinterException if the document cannot be printed
     */
    public void promptForPrint() throws PrinterException
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(pane.getPrintable(null, null));

        if (job.printDialog())
        {
            job.print();
        }
    }
}
