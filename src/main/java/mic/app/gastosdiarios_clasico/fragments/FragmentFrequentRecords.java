package mic.app.gastosdiarios_clasico.fragments;

import android.support.v4.app.Fragment;

/**
 * List of the frequent (scheduled) records.
 */
public class FragmentFrequentRecords extends Fragment {
}
