package mic.app.gastosdiarios_clasico.fragments;

import android.support.v4.app.Fragment;

/**
 * Month calendar of incomes and expenses (PRO).
 */
public class FragmentAgenda extends Fragment {
}
