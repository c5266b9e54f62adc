/*
 * Supplies cities to a single-choice dialog list, each row showing the city's name in the language
 * from the settings; the item id is just the position.
 */
package app.widget2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import by.melvono.core.data.city.City;
import by.dalviria.android.app.BaseApplication;

import java.util.List;

public class CityAdapter<T extends City> extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<T> cities;

    public CityAdapter(Context context, List<T> cities) {
        this.context = context;
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public T getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated only when the list passes no view to reuse; the holder stored as the
        // tag keeps the TextView so a reused row skips findViewById.
        if (view == null) {
            view = inflater.inflate(android.R.layout.select_dialog_singlechoice, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (CityAdapter.ViewHolder) view.getTag();
        }
        T city = getItem(i);
        // Language is read on every bind, so a settings change shows the next time a row is bound.
        holder.nameView.setText(city.getName(BaseApplication.getInstance().getSettings().getLanguage()));
        return view;
    }


    public static class ViewHolder {
        public TextView nameView;
    }
}
