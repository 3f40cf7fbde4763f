/*
 * Turns a parsed page tree into the views of an FUiAcitivity and writes the results straight into
 * the activity's fields. initPages walks the root's children. A viewflipper node gets a
 * ViewFlipperCtrl, which addChildren fills with one page per grid, icon, text or listview child. A
 * vertical layout then stacks a numbered tab strip, the title switcher and the flipper. Grid,
 * icon, text and listview nodes at top level become standalone views, and every result lands in
 * menuViews. The flipper must be filled before buildTabs runs, because the tab count is the
 * flipper's child count; tab clicks then keep selectedIndex, the title and the shown page in step.
 */
package com.cn.solvetec.UI.ctrls;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.page.PageNode;

import java.util.ArrayList;
import java.util.HashMap;

public class PageBuilder {
	public static final String TAG = PageBuilder.class.getSimpleName();
	private FUiAcitivity activity;
	public PageBuilder(FUiAcitivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Creates a fresh tabStrip that replaces any earlier one. selectedIndex must lie in
	 * 0..tabNums-1, both for a tab to start highlighted and for the click handler's getChildAt
	 * lookup to find a view.
	 */
	private void buildTabs(int tabNums) {
		this.activity.tabStrip = new LinearLayout(this.activity);
		this.activity.tabStrip.setOrientation(LinearLayout.HORIZONTAL);
		this.activity.tabStrip.setGravity(Gravity.CENTER_HORIZONTAL);
		this.activity.tabStrip.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Example: tabNums 3 and selectedIndex 1 give tabs labelled 1, 2 and 3. Tab 2 is bold at
		// 26sp in the vf_title color; the others are gray at 18sp.
		for (int i = 0; i < tabNums; i++) {
			final TextView tab = new TextView(this.activity);
			tab.setPadding(15, 5, 15, 5);
			tab.setTextSize(18.0f);
			tab.setTextColor(Color.GRAY);
			// The title is set only when menuTitles holds an entry for selectedIndex.
			if (i == this.activity.selectedIndex) {
				tab.setTextColor(this.activity.getResources().getColor(R.color.vf_title));
				tab.setTextSize(26.0f);
				tab.setTypeface(Typeface.DEFAULT_BOLD);
				
				/**
				 * 设置文字颜色
				 */			
				if (i < this.activity.menuTitles.size()) {
					this.activity.titleSwitcher.setText(Html.fromHtml("<font color='#005AB5'>" + 
							this.activity.menuTitles.get(i) + "</font>"));
				}
			}
			
			// The one-based number is captured as a final so each listener knows its own page; tab
			// 3 maps back to page index 2.
			final int tabNumber = i + 1;
			tab.setText("" + tabNumber);
			tab.setId(tabNumber);
			
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The previous tab is found by its position, so tabStrip's children must stay
					// in page order and selectedIndex must still name the highlighted tab.
					TextView tabHot = (TextView) activity.tabStrip.getChildAt(activity.selectedIndex);
					tabHot.setTextColor(Color.GRAY);
					tabHot.setTextSize(18.0f);
					tabHot.setTypeface(Typeface.DEFAULT);
					
					tab.setTextColor(activity.getResources().getColor(R.color.vf_title));
					tab.setTextSize(26.0f);
					tab.setTypeface(Typeface.DEFAULT_BOLD);
					
					/**
					 * 设置文字颜色
					 */	
					if (tabNumber - 1 < activity.menuTitles.size()) {
						activity.titleSwitcher.setText(Html.fromHtml("<font color='#005AB5'>" + 
								activity.menuTitles.get(tabNumber - 1) + "</font>"));
					}
					
					// selectedIndex changes only after the restyling, so the next click resets
					// this tab; the flipper then jumps straight to the matching page.
					activity.selectedIndex = tabNumber - 1;
					activity.pager.setDisplayedChild(tabNumber - 1);
				}
			});
			
			this.activity.tabStrip.addView(tab);
		}
	}
	
	/**
	 * menuTitles is cleared first, and only grid pages add to it. For example, two grids and one
	 * text give two titles for three pages.
	 */
	private void addChildren(ViewFlipperCtrl view, PageNode vf) {
		Logger.info(TAG, "ViewFlipperAddChild...");
		this.activity.menuTitles.clear();
		// Each direct child of the viewflipper node becomes at most one page, and tags other than
		// grid, icon, text and listview are skipped.
		for (PageNode parent = vf.getChild(0); parent != null; 
				parent = parent.getNextSibling()) {
			String tagName = parent.getTagName();
			Logger.debug(TAG, "TagNode--->name:" + tagName);
			
			if (tagName.equals("grid")) {
				HashMap<String, String> aList = parent.getAttributes();
				ArrayList<FIconAttr> list = new ArrayList<FIconAttr>();
				
				// An icon whose attributes fail to parse is logged and dropped, and the grid keeps
				// its remaining icons.
				for (PageNode node = parent.getChild(0); node != null;
						node = node.getNextSibling()) {
					String name = node.getTagName();
					if (name.equals("icon")) {
						HashMap<String, String> iAttr = node.getAttributes();
						
						try {
							FIconAttr iconAttr = new FIconAttr(iAttr);
							list.add(iconAttr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} // end for gridview child node
				
				// A grid becomes a page only when at least one icon parsed; an empty grid adds
				// neither a page nor a title.
				if (list != null && list.size() > 0) {
					Logger.error(TAG, "list.size() = " + list.size());
					try {
						FGridAttr fAttr = new FGridAttr(aList);
						this.activity.menuTitles.add(aList.get("title"));
						GridViewCtrl gCtrl = new GridViewCtrl(this.activity, fAttr, list);
						GridView g = (GridView)gCtrl.getView();
						/** 注册触摸事件 **/
						g.setOnTouchListener(this.activity);
						g.setLongClickable(true);
						// Post-increment hands out the current defaultIndex and then advances it,
						// so pages get consecutive ids, for example 100, 101, 102.
						g.setId(this.activity.defaultIndex++);
						view.getFlipper().addView(g);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
			} else if (tagName.equals("icon")) {
				HashMap<String, String> aList = parent.getAttributes();
				try {
					FIconAttr fAttr = new FIconAttr(aList);
					IconCtrl iCtrl = new IconCtrl(this.activity, fAttr);
					RelativeLayout r = (RelativeLayout)iCtrl.getView();
					/** 注册触摸事件 **/
					r.setOnTouchListener(this.activity);
					r.setLongClickable(true);
					r.setId(this.activity.defaultIndex++);
					view.getFlipper().addView(r);
				} catch (Exception e) {
					e.printStackTrace();
				} 
							
			} else if (tagName.equals("text")) {
				HashMap<String, String> aList = parent.getAttributes();
				
				try {
					FTextViewAttr tAttr = new FTextViewAttr(aList);
					TextViewCtrl tCtrl = new TextViewCtrl(this.activity, tAttr);
					TextView v = (TextView)tCtrl.getView();
					/** 注册触摸事件 **/
					v.setOnTouchListener(this.activity);
					v.setLongClickable(true);
					v.setId(this.activity.defaultIndex++);
					
					view.getFlipper().addView(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tagName.equals("listview")) {
				HashMap<String, String> aList = parent.getAttributes();
				ArrayList<FIconAttr> list = new ArrayList<FIconAttr>();
				
				for (PageNode node = parent.getChild(0); node != null;
						node = node.getNextSibling()) {
					String name = node.getTagName();
					if (name.equals("icon")) {
						HashMap<String, String> iAttr = node.getAttributes();
						
						try {
							FIconAttr iconAttr = new FIconAttr(iAttr);
							list.add(iconAttr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Listview pages get no touch listener and no title. One listview among grids
				// therefore makes menuTitles shorter than the page count, which turns off the
				// title HTML in initPages.
				if (list != null && list.size() > 0) {
					try {
						FListViewAttr fAttr = new FListViewAttr(aList);
						ListViewCtrl lCtrl = new ListViewCtrl(this.activity, fAttr, list);
						LinearLayout l = (LinearLayout)lCtrl.getView();
						l.setId(this.activity.defaultIndex++);
						view.getFlipper().addView(l);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		Logger.error(TAG, "view.getViewFlipper().getChildCount() = " +
				view.getFlipper().getChildCount());
		// Counted after the loop, so pages whose parsing threw are not included.
		AppConfig.flipperPageCount = view.getFlipper().getChildCount();
	}
	
	public void initPages(PageNode node) {
		// 初始化
		Logger.info(TAG, "initPages");			
		// menuViews is rebuilt on each call, in tree order, with one entry per viewflipper node or
		// per top-level control that was built.
		this.activity.menuViews = new ArrayList<View>();
		
		for(PageNode parent = node.getChild(0); parent != null; parent = parent.getNextSibling()) {
			String name = parent.getTagName();
			Logger.debug(TAG, "TagNode--->name:" + name);
			
			if(name.equals("viewflipper")) {
				// hostBridge and rootPage are set before addChildren runs; the flipper it fills is
				// then read back as pager.
				this.activity.hostBridge = new ViewFlipperCtrl(this.activity, new Placeholder());
				this.activity.rootPage = parent;
				
				// 添加子节点
				addChildren(this.activity.hostBridge, parent);
				this.activity.pager = (ViewFlipper) this.activity.hostBridge.getView();
				
				// 页面内容
				LinearLayout layout = new LinearLayout(this.activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 10, 5, 10);
				layout.setLayoutParams(lp);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				
				// Titles show only when every page supplied one. Three grid pages give three
				// titles, so showTitleHtml becomes true and the title of the shown page appears.
				// Two grids and a text give two titles for three pages, so no title appears.
				if (this.activity.menuTitles.size() == this.activity.pager.getChildCount()
						&& !this.activity.menuTitles.isEmpty()) {
					this.activity.showTitleHtml = true;
					
					this.activity.titleSwitcher.setText(Html.fromHtml("<font color='#005AB5'>" + 
							this.activity.menuTitles.get(this.activity.pager.getDisplayedChild()) + "</font>"));
				}
				
				// Tabs are built even for a single page, but the strip and the title switcher join
				// the layout only when there are two or more pages. The flipper is added last so
				// it sits below them.
				buildTabs(this.activity.pager.getChildCount());
				if (this.activity.pager.getChildCount() > 1) {
					layout.addView(this.activity.tabStrip);
					layout.addView(this.activity.titleSwitcher);
				}
				
				layout.addView(this.activity.pager);
				this.activity.menuViews.add(layout);
				
			} else if (name.equals("grid")) {
				// Top-level grid, icon, text and listview nodes are parsed the same way as flipper
				// pages, but they get no touch listener, id or title and go straight into
				// menuViews.
				HashMap<String, String> aList = parent.getAttributes();
				ArrayList<FIconAttr> list = new ArrayList<FIconAttr>();
				
				for (PageNode node1 = parent.getChild(0); node1 != null;
						node1 = node1.getNextSibling()) {
					String name1 = node1.getTagName();
					
					if (name1.equals("icon")) {
						HashMap<String, String> iAttr = node1.getAttributes();
						
						try {
							FIconAttr iconAttr = new FIconAttr(iAttr);
							list.add(iconAttr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} // end for gridview child node
				
				// As inside the flipper, a grid with no parsed icons adds nothing.
				if (list != null && list.size() > 0) {
					try {
						FGridAttr fAttr = new FGridAttr(aList);
						GridViewCtrl gCtrl = new GridViewCtrl(this.activity, fAttr, list);
						this.activity.menuViews.add((GridView)gCtrl.getView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
			} else if (name.equals("icon")) {
				HashMap<String, String> aList = parent.getAttributes();
				try {
					FIconAttr fAttr = new FIconAttr(aList);
					IconCtrl iCtrl = new IconCtrl(this.activity, fAttr);
					this.activity.menuViews.add((View)iCtrl.getView());
				} catch (Exception e) {
					e.printStackTrace();
				} 
							
			} else if (name.equals("text")) {
				HashMap<String, String> aList = parent.getAttributes();				
				try {
					FTextViewAttr tAttr = new FTextViewAttr(aList);
					TextViewCtrl tCtrl = new TextViewCtrl(this.activity, tAttr);
					this.activity.menuViews.add((View)tCtrl.getView());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (name.equals("listview")) {
				HashMap<String, String> aList = parent.getAttributes();
				ArrayList<FIconAttr> list = new ArrayList<FIconAttr>();
				
				for (PageNode node1 = parent.getChild(0); node1 != null;
						node1 = node1.getNextSibling()) {
					String name1 = node1.getTagName();
					if (name1.equals("icon")) {
						HashMap<String, String> iAttr = node1.getAttributes();
						
						try {
							FIconAttr iconAttr = new FIconAttr(iAttr);
							list.add(iconAttr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if (list != null && list.size() > 0) {
					try {
						FListViewAttr fAttr = new FListViewAttr(aList);
						ListViewCtrl lCtrl = new ListViewCtrl(this.activity, fAttr, list);
						this.activity.menuViews.add((LinearLayout)lCtrl.getView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
