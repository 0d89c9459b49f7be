# -*- coding: utf-8 -*-
# Auto print after an automation experiment: the automation appends
# autoprint('<nmr file>', '<print file>') to this script and runs it through the Python service;
# the print settings (format, line widths, dpi, colour) come from the automation settings.


def autoprint(nmrpath, printpath):
    spinspj.openWs(nmrpath)
    spinspj.autoPrint(printpath)
