/*
 * Shows a paged list of public notices. Each page is fetched on a background thread through
 * update.queryInfos, and the result comes back as a message to PubNoticeHandler on the main
 * thread. The handler appends the rows to the shared list and refreshes the bound adapter.
 * currentIndex holds the offset of the next page, and the flag in arg1 decides whether a clickable
 * footer offers more. Tapping a row opens NoticeWeb with that row's content URL, and timeout
 * messages trigger up to two automatic reloads.
 */
package com.cn.solvetec.mobileplatform.moudel.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.solvetec.UI.NoticeWeb;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicNoticeActivity extends SolvetecSelectBaseActivity implements View.OnClickListener {
	private static String TAG = PublicNoticeActivity.class.getSimpleName();
	private ListView listview;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, String>> list;
	private ProgressDialog pd;
	private Context mContext;
	private int currentIndex = 0;// 当前记录数
	private int moreFlag = 0;// 是否还有更多标识
	private Button back,backs;
	private boolean isShowFootView;
	private View footView;
	private RelativeLayout footViewLayout;
	int retryCount= 0;
	private PubNoticeHandler pnh;
	private TextView no_notice_text;

	private void findView() {
		listview = (ListView) findViewById(R.id.publicnotices_notice_listview);
		back = (Button) findViewById(R.id.solvetec_title_back);
		backs = (Button) findViewById(R.id.pubicnotice_back_btn);
		no_notice_text = (TextView) findViewById(R.id.public_no_notice_text);
	}

	private void initView() {
		back.setOnClickListener(this);
		backs.setOnClickListener(this);
		// The footer is inflated once and reused; refreshListView attaches or detaches it, and its
		// inner layout carries the click that loads the next page.
		footView = LayoutInflater.from(this).inflate(R.layout.notice_list_footview, null);
		footViewLayout = (RelativeLayout) footView.findViewById(R.id.footViewLayout);
		footViewLayout.setOnClickListener(this);
		list = new ArrayList<HashMap<String, String>>();
		loadData();
	}

	private void loadData() {
		Logger.error(TAG, "list.size()===" + list.size());
		try {
			// The adapter is bound to the same list object that refreshListView later appends to,
			// so notifyDataSetChanged is enough to show new pages without rebinding.
			adapter = new SimpleAdapter(mContext, list, R.layout.froadlistview, new String[] { "INFO_TITLE", "INFO_DATE"}, new int[] { R.id.textview1,
					R.id.textview2});
			listview.setVisibility(View.VISIBLE);
			listview.setCacheColorHint(0);
			cancelLoadDialog();
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, NoticeWeb.class);
					// The INFO_CONTENT entry of the tapped row is forwarded as the page address
					// under the key url.
					String url = list.get(position).get("INFO_CONTENT");
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "Exception");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用自定义标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.publicboticesctivity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.solvetec_title);
		mContext = this;
		findView();
		initView();
		// This handler must exist before readPubNotice, because the worker thread passes it to
		// queryInfos; created on the main thread, it delivers results there.
		pnh = new PubNoticeHandler();
		readPubNotice();
	}

	private void readPubNotice() {
		loadDialog(mContext);
			// The query runs off the main thread with the current offset, and the spinner stays up
			// until the handler receives a final outcome.
			new Thread() {
				@Override
				public void run() {
					update.queryInfos(mContext, pnh, currentIndex);
				}
			}.start();
	}

	private void refreshListView(ArrayList<HashMap<String, String>> notices) {
		list.addAll(notices);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The offset advances by the page size, e.g. two pages of 10 move it from 0 to 10 to 20,
		// and the next queryInfos call starts from that value.
		currentIndex += notices.size();
		if (moreFlag == 1) {
			// The guard keeps addFooterView from adding the same footer twice when several pages
			// in a row report more data.
			if (!isShowFootView) {
				isShowFootView = true;
				listview.addFooterView(footView);
			}
		} else {
			isShowFootView = false;
			listview.removeFooterView(footView);
		}
		cancelLoadDialog();
	}

	public void cancelLoadDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void loadDialog(Context mContext) {
		// One dialog is reused, and the isShowing check keeps retries and footer clicks from
		// reconfiguring or reshowing it while it is already up.
		if (pd == null) {
			pd = new ProgressDialog(mContext);
		}
		if (!pd.isShowing()) {
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(ResourceUtil2.getString2(R.string.updateutil_loading));
			pd.setIndeterminate(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	public void refreshView() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.footViewLayout:
			readPubNotice();
			break;
		case R.id.solvetec_title_back:
			((Activity)mContext).finish();
			break;
		case R.id.pubicnotice_back_btn:
			((Activity)mContext).finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of showing the base class's quit prompt, and
		// the method returns true for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			((Activity)mContext).finish();
		}
		return true;
	}

	class PubNoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 7 carries a page: arg1 is the more-data flag, where 1 shows the footer, and obj
			// is the list of rows. A failed cast is caught and only closes the spinner.
			if (msg.what == 7) {
				Logger.error(TAG, "data load finish!");
				try {
					moreFlag = msg.arg1;
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
					refreshListView(temp);
				} catch (Exception e) {
					Logger.error(TAG, "Exception:" + e);
					cancelLoadDialog();
				}
			} else if (msg.what == 0) {
				cancelLoadDialog();
				no_notice_text.setText(R.string.public_no_notice);
				no_notice_text.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else if (msg.what == 2 && !isFinishing()) {
				cancelLoadDialog();
				showException(R.string.basemainactivity_dataexception);
			} else if (msg.what == 9) {
				if(!isFinishing()){
					// retryCount starts at 0, so the first two timeouts raise it to 1 and then 2
					// and reload each time. The third timeout shows the timeout text and hides the
					// list.
					if(retryCount == 2){
						cancelLoadDialog();
						no_notice_text.setText(R.string.public_notice_timeout);
						no_notice_text.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}else{
						retryCount++;
						readPubNotice();
					}
				}
			} 
		}
	}
}
