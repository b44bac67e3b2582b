/*
 * Starts the tool: builds the hidden frame from the command-line arguments, then begins the save.
 */
package com.draravik.aprisaxe.alarmhistory;

public final class WebGui {

    public static void main(final String[] argv) {
        final AlarmHistoryFrame frame = AlarmHistoryFrame.createApplication(argv);
        frame.tryToSaveAlarmHistory();
    }
}
