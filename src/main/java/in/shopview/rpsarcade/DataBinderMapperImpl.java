/*
 * Answers data-binding lookups for this module, mapping layout ids and tags to bindings and
 * binding resource ids to property names. Its layout tables are empty, so both getDataBinder
 * overloads return null for every id and getLayoutId returns 0. Actual bindings are left to the
 * two mappers listed in collectDependencies. Only convertBrIdToString has content, resolving ids 0
 * to 22 to the names in InnerBrLookup.
 */
package in.shopview.rpsarcade;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, and this table holds no keys, so the branch
    // below is never entered.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null; otherwise only the first view's tag is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, the same value returned for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 22 have no entry, so SparseArray.get returns null for them.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Data binding also consults these mappers, so layouts from the base adapters and the image
    // picker library resolve through them.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gun0912.tedimagepicker.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 is _all, the id that stands for every property at once; the remaining entries name
     * single bindable properties.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(24);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "showZoom");
      sKeys.put(2, "buttonText");
      sKeys.put(3, "imageCountFormat");
      sKeys.put(4, "buttonGravity");
      sKeys.put(5, "isOpened");
      sKeys.put(6, "album");
      sKeys.put(7, "selectedNumber");
      sKeys.put(8, "buttonDrawableOnly");
      sKeys.put(9, "isAlbumOpened");
      sKeys.put(10, "media");
      sKeys.put(11, "textColor");
      sKeys.put(12, "uri");
      sKeys.put(13, "buttonBackground");
      sKeys.put(14, "mediaCountText");
      sKeys.put(15, "selectedAlbum");
      sKeys.put(16, "showButton");
      sKeys.put(17, "background");
      sKeys.put(18, "isSelected");
      sKeys.put(19, "selectType");
      sKeys.put(20, "buttonTextColor");
      sKeys.put(21, "text");
      sKeys.put(22, "items");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);

    static {
    }
  }
}
