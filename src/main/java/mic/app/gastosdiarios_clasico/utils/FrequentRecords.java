package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;

/**
 * Writes the movements of the frequent records that are due.
 */
public class FrequentRecords {

    private Context context;

    public FrequentRecords(Context context) {
        this.context = context;
    }

    public void updateShedule(String arg) {
    }
}
