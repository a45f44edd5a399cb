/*
 * Base adapter that supplies a FlowLayout with tag data and views. Subclasses build each tag's
 * view in getView, and the layout calls the selection hooks as tags are toggled.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T>
{
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    @Deprecated
    private HashSet<Integer> mCheckedPosList;

    public TagAdapter(List<T> datas)
    {
        mTagDatas = datas;
    }

    public interface OnDataChangedListener
    {
    }

    public void setOnDataChangedListener(OnDataChangedListener listener)
    {
        mOnDataChangedListener = listener;
    }

    @Deprecated
    public HashSet<Integer> getSelectedPositions()
    {
        return mCheckedPosList;
    }

    /**
     * Subclasses override this to mark items selected when views are first built; by default
     * nothing is preselected.
     */
    public boolean isPreSelected(int position, T itemModle) {
        return false;
    }

    public int getCount() {

        // A null list counts as empty here, but getItem still calls into the list and so needs a
        // non-null list.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }


    public T getItem(int position) {
        return mTagDatas.get(position);
    }


    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Default hooks only log the position; subclasses override them to restyle the tag view.
     */
    public void onItemSelected(int position, View view) {
        Log.e("zhy", "onSelected " + position);
    }

    public void onItemUnselected(int position, View view) {
        Log.e("zhy", "unSelected " + position);
    }


}
