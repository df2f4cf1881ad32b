package pridania.user.utils.wedget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *  wheelView 数据处理
 */
public interface WheelViewAdapter {
    /**
     * Returns count of items
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Returns a wheelView item
     * 
     * @param index the item index
     * @param convertView the wheel item View to be recycled
     * @param parent the parent ViewGroup
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Returns a wheelView empty item
     * 
     * @param convertView the wheel item View to be recycled
     * @param parent the parent ViewGroup
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter via
     * registerDataSetObserver(DataSetObserver).
     * 
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
