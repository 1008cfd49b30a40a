package mic.app.gastosdiarios_clasico.fragments;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Projections of the balance. ViewGraphics draws its static lists as a time line.
 */
public class FragmentProjections extends Fragment {

    private static List<String> listLabels1 = new ArrayList<>();
    private static List<String> listLabels2 = new ArrayList<>();
    private static List<Double> listSubtotal = new ArrayList<>();

    public static List<String> getListLabels(int which) {
        return which == 1 ? listLabels1 : listLabels2;
    }

    public static List<Double> getListSubtotal() {
        return listSubtotal;
    }
}
