package com.quanovex.uni_gprinter;

/**
 * The command language a printer answers in: ESC (ESC/POS receipts) or TSC (TSPL labels).
 */
public enum PrinterCommand {
    ESC, TSC
}
