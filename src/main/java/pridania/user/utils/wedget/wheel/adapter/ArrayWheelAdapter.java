/*
 * Supplies WheelView rows from a fixed array, each shown as a centred single-line TextView holding
 * the element's toString(). It also supplies blank rows of the same style for positions outside
 * the array.
 */
package pridania.user.utils.wedget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的 wheelView 适配器，每项显示为一行文字（item.toString()）
 *
 * @param <T> 数组元素类型
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null rather than throwing; WheelView requests only indexes
        // from 0 to count-1.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView textView = getTextView(convertView);
        T item = items[index];
        // A null element shows as an empty row.
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Blank rows come from the same factory, so their padding and text size keep them as tall
        // as real rows.
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    /**
     * 数组内容不会变化，无需通知
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    private TextView getTextView(View convertView) {
        // A TextView passed back in is reused as it is. Anything else gets a new TextView with 8dp
        // vertical padding, 16sp text and a single line.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF333333);
        textView.setSingleLine(true);
        return textView;
    }
}
