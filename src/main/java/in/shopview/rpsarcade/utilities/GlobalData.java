package in.shopview.rpsarcade.utilities;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Data handed between screens in memory.
 */
public class GlobalData {
    /** The choices that the screen opening FakeSpinnerActivity hands to it. */
    public static ArrayList<String> dataList = new ArrayList<>();
    public static JSONArray orderHistoryArray = new JSONArray();
    /** The Solr server's host; every Solr URL is built on it. */
    public static final String SOLR_HOST = System.getProperty("shopview.solr.host", "203.0.113.10");
}
