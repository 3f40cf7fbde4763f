/*
 * List adapter that numbers each log line with a formatted resource string and shows it in a
 * simple text row. count numbers the shown entries and restarts from zero on clear. All methods
 * must run on the UI thread, because each change calls notifyDataSetChanged.
 */
package com.cn.solvetec.anhui.util.hce;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends BaseAdapter {
    /**
     * 512 is only the starting capacity; the list grows without limit.
     */
    private List<String> entries = new ArrayList<String>(512);
    private LayoutInflater inflater;
    private int count;

    public LogAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
    }
    
    public void clear(){
    	count = 0;
    	entries.clear();
    	notifyDataSetChanged();
    }

    public void addEntry(final String line) {
    	// This exact line is dropped without using up a number.
    	if("Secure microSD path:\n".equals(line))
    	{
    		return;
    	}
    	count++;
        // For example, after two accepted lines, the third is formatted with count 3 and its own
        // text.
        entries.add(String.format(ResourceUtil2.getString2(R.string.hce_check_response_str), count,line));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a new row is inflated only when no old one is passed in; the text
        // size is set again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView view = (TextView) convertView.findViewById(android.R.id.text1);
        view.setTextSize(12);
        view.setText((CharSequence) getItem(position));
        return convertView;
    }
}
