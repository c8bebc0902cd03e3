package in.shopview.rpsarcade.utilities;

import in.shopview.rpsarcade.models.FilterModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed lists shown by pickers.
 */
public class DummyClass {
    /** Day 1 is Monday: the recurring order sends a day as its position in this list plus one. */
    public static ArrayList<String> getWeekDays() {
        return new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"));
    }

    /** The store rating filter: any rating, then minimum ratings. */
    public static ArrayList<FilterModel> getFilterModels() {
        ArrayList<FilterModel> filterModels = new ArrayList<>();
        filterModels.add(new FilterModel(0.0f, true));
        filterModels.add(new FilterModel(2.0f, false));
        filterModels.add(new FilterModel(3.0f, false));
        filterModels.add(new FilterModel(4.0f, false));
        return filterModels;
    }
}
