/*
 * Shows one shop's memos from ShopMemoDB in a list. The user can add a memo through a text dialog,
 * or mark an unprocessed memo as processed after a confirm dialog. Every change is written with
 * saveShopMemo, then loadData re-reads the whole list and refreshes the adapter, so the screen
 * always mirrors the database. Each change is stamped with the current visit id from PrefsSys and
 * with a flag that marks whether the record was created in this visit.
 */
package com.zenvotec.crm.shopmemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 客户备忘录：列出客户的备忘，可新增备忘、把未处理的备忘设为已处理；
 * 改动记在本次拜访下，随拜访数据上传
 */
public class VisitShopMemoListActivity extends UniversalUIActivity {
	/**
	 * Read from the "ShopId" extra; when the extra is absent it is 0, and memos are then queried
	 * for shop 0.
	 */
	private int mShopId;
	/**
	 * loadData replaces this list rather than changing it. MemoAdapter reads this field on every
	 * call, so it sees the new list after notifyDataSetChanged.
	 */
	private ArrayList<FormShopMemo> mMemoList = new ArrayList<FormShopMemo>();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		ListView listView = new ListView(this);
		initLayoutAndTitle(listView, getIntent().getStringExtra("Title"), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mAdapter = new MemoAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row is clickable, but finishMemo ignores memos that are already processed.
				finishMemo(mMemoList.get(position));
			}
		});
		initBottomButton("新增备忘", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				addMemo();
			}
		}, null, null, null, null, null, null, null, null);
		// Must run after mAdapter is assigned, because loadData notifies the adapter.
		loadData();
	}

	private void loadData() {
		mMemoList = ShopMemoDB.getInstance().getShopMemoListByShopId(mShopId);
		mAdapter.notifyDataSetChanged();
	}

	private void addMemo() {
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this).setTitle("新增备忘").setView(edit)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String memo = edit.getText().toString().trim();
					// Input made only of spaces counts as empty after trim. The dialog still
					// closes on OK, so the user must open it again.
					if (memo.length() == 0) {
						new WarningView().toast(VisitShopMemoListActivity.this, "请输入备忘内容");
						return;
					}
					FormShopMemo form = new FormShopMemo();
					String now = GpsUtils.getDateTime();
					form.setVisitId(PrefsSys.getVisitId());
					form.setCreateTime(now);
					form.setModifyTime(now);
					form.setShopId(mShopId);
					form.setMemo(memo);
					// New memos start unprocessed (status 0) with flag 1. finishMemo keeps flag 1,
					// so the record stays marked as added in this visit.
					form.setStatus(0);
					form.setFlag(1);
					ShopMemoDB.getInstance().saveShopMemo(form);
					loadData();
				}
			}).setNegativeButton(android.R.string.cancel, null).show();
	}

	//未处理的备忘设为已处理
	private void finishMemo(final FormShopMemo form) {
		// Only status 0 memos reach the confirm dialog; a click on a processed memo does nothing.
		if (form.getStatus() != 0) {
			return;
		}
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				form.setStatus(1);
				form.setModifyTime(GpsUtils.getDateTime());
				// The change is moved to the current visit so it is sent with this visit's data.
				form.setVisitId(PrefsSys.getVisitId());
				if (form.getFlag() != 1) {	//本次新增的仍为新增
					form.setFlag(2);
				}
				ShopMemoDB.getInstance().saveShopMemo(form);
				loadData();
			}
		}, "该备忘已处理？");
		dv.show();
	}

	private class MemoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMemoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMemoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row view is inflated only once and its three texts are
			// overwritten on each call, so every field must be set here. Status 0 shows as
			// unprocessed and any other value as processed.
			if (convertView == null) {
				convertView = LayoutInflater.from(VisitShopMemoListActivity.this).inflate(R.layout.shopmemo_list_item, null);
			}
			FormShopMemo form = mMemoList.get(position);
			((TextView) convertView.findViewById(R.id.text_memo)).setText(form.getMemo());
			((TextView) convertView.findViewById(R.id.text_time)).setText(form.getModifyTime());
			((TextView) convertView.findViewById(R.id.text_status)).setText(form.getStatus() == 0 ? "未处理" : "已处理");
			return convertView;
		}
	}
}
