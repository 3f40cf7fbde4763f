/*
 * Builds one checkbox row for each usual-function item, shows the item's decrypted name, and lets
 * the user tick at most three rows. Tick states are kept in the static checkedStates map, keyed by
 * decrypted name. The number of ticked rows is kept in the static checkedCount. The constructor
 * seeds both from each item's decrypted isShow flag, and CommonUse reads both when the user
 * confirms.
 */
package com.cn.solvetec.mobileplatform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.store.UsualDao;

import java.util.HashMap;

public class CheckBoxAdapter extends BaseAdapter {

	/**
	 * Static, so it outlives any one adapter; entries are only ever put, never removed, so names
	 * from earlier item sets stay.
	 */
	public static HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	Context context;
	UsualDao.UsualItem [] items;
	public String flag="false";
	
	/**
	 * Static but set back to zero by each constructor, so it counts only the newest adapter's
	 * ticks.
	 */
	static int checkedCount=0;
	public CheckBoxAdapter(Context context,UsualDao.UsualItem [] items){

		this.checkedCount=0;
		this.context = context;
		this.items = items;
		for (int i = 0; i < this.items.length; i++) {
			Logger.error("", "prinlt===点击解密常用功能mlist[i].Name==" + items[i].name+DesCipher.decryptFromHex(items[i].name)+"       "+DesCipher.decryptFromHex(items[i].isShow));
			// A row starts ticked only when isShow decrypts to exactly "1"; e.g. flags 1, 0, 1
			// give checkedCount 2.
			checkedStates.put(DesCipher.decryptFromHex(items[i].name), DesCipher.decryptFromHex(items[i].isShow).equals("1") ? true : false);
           if ( DesCipher.decryptFromHex(items[i].isShow).equals("1") ) {
				checkedCount++;
			}
		}
	}	

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_radio, null);
			final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.listview_checkbox);
			
			Logger.error("", "prinlt ===="+DesCipher.decryptFromHex(items[position].name));
			// The stored state is applied before the listener is attached, so it is not counted a
			// second time. The unboxed get needs the name to be in the map, which the constructor
			// ensures for every item.
			checkBox.setChecked(checkedStates.get(DesCipher.decryptFromHex(items[position].name)));
			
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A count above 2 means three rows are already ticked, so a fourth tick is
					// undone. That setChecked(false) re-enters this listener, and because the map
					// still holds false for the row, the count is not lowered.
					if(isChecked && checkedCount>2){
						 Toast.makeText(context, ResourceUtil2.getString2(R.string.checkboxadapter_threeout),0).show();
						checkBox.setChecked(isChecked?false:true);
					}else if(isChecked){
						Logger.error("", "prinlt ===="+ DesCipher.decryptFromHex(items[position].name));
						checkedStates.put(DesCipher.decryptFromHex(items[position].name), isChecked);
						checkBox.setChecked(isChecked);
						checkedCount++;
					}else{
						Logger.error("", "prinlt ===="+ DesCipher.decryptFromHex(items[position].name));
						Boolean wasChecked = checkedStates.put(DesCipher.decryptFromHex(items[position].name), isChecked);
						// only a box that was counted as checked lowers the count
						if (Boolean.TRUE.equals(wasChecked)) {
							checkedCount--;
						}
						checkBox.setChecked(isChecked);
					}
					
				}
			});
				
			TextView name = (TextView) layout.findViewById(R.id.listview_checktext);
			name.setText(DesCipher.decryptFromHex(items[position].name));
			Logger.error("", "prinlt ===="+ DesCipher.decryptFromHex(items[position].name));

				return layout;
	}
}
