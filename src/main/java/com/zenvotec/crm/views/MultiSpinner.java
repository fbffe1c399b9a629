/*
 * Multi-select control built on Spinner, whose only adapter entry is the comma-joined text of the
 * chosen items. A click opens a dialog listing every item with a tick image; ticks are rebuilt
 * from that text each time it opens and flip when a row or its label is tapped. The choice is
 * committed only when the dialog is cancelled, which rewrites the text and reports it with the
 * tick array to MultiSpinnerListener. setItems must be called before the first click.
 */
package com.zenvotec.crm.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.List;

public class MultiSpinner extends Spinner implements DialogInterface.OnCancelListener{

	private boolean[] mIsSelectedAry;
	private List<String> mItemList;
	private String mStrDefault;
	private SelectAdapter mAdapter;
	private MultiSpinnerListener mMSListener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stores the items and current text and shows that text as the spinner's single entry; the
	 * tick array is not built until the dialog opens.
	 */
	public void setItems(List<String> itemList, String strDefault, MultiSpinnerListener MSListener) {
		mItemList = itemList;
		mStrDefault = strDefault;
		mMSListener = MSListener;
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { strDefault });
		setAdapter(adapter);
	}

	private void refreshView(){
		mIsSelectedAry = new boolean[mItemList.size()];
		// Marks an item ticked when it equals one of the pieces exactly: items A, B, C with pieces
		// A and C give true, false, true. If the split yields null, nothing is ticked.
		String[] strTemp = GpsUtils.yxStringSplit(mStrDefault, ',');
		if(strTemp!=null){
			for(int i=0;i<mItemList.size();i++){
				mIsSelectedAry[i] = false;
				for(int j=0;j<strTemp.length;j++){
					if(mItemList.get(i).equals(strTemp[j])){
						mIsSelectedAry[i] = true;
						break;
					}
				}
			}
		}else{
			for(int i=0;i<mIsSelectedAry.length;i++){
				mIsSelectedAry[i] = false;
			}
		}
	}
	
	/**
	 * Runs as the dialog's cancel listener; the builder sets no buttons, so cancelling is the path
	 * that commits the ticks.
	 */
	public void onCancel(DialogInterface dialog) {
		StringBuffer strBuffer = new StringBuffer();
		for(int i=0;i<mItemList.size();i++){
			if(mIsSelectedAry[i]){
				strBuffer.append(mItemList.get(i));
				strBuffer.append(",");
			}
		}
		// Drops the trailing comma: A and C ticked give "A,C", and no ticks give an empty string.
		if(strBuffer.length()>0){
			mStrDefault = strBuffer.substring(0, strBuffer.length()-1);
		}else{
			mStrDefault = "";
		}
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { mStrDefault });
		setAdapter(adapter);
	
		// The listener receives the same array the dialog edits; it is replaced on the next
		// performClick.
		mMSListener.onItemsSelected(mStrDefault,mIsSelectedAry);
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			mIsSelectedAry[position] = !mIsSelectedAry[position];
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean performClick() {
		// Rebuilds ticks from the current text, so toggles that were never committed by a cancel
		// are discarded.
		refreshView();
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.multispinner_listview_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view);
		builder.setOnCancelListener(this);
		builder.show();

		ListView lv = (ListView)view.findViewById(R.id.listview);
		lv.setOnItemClickListener(itemClickListener);
		mAdapter = new SelectAdapter();
		lv.setAdapter(mAdapter);

		// Returns true without calling super, so the spinner's own drop-down never opens.
		return true;
	}

	public interface MultiSpinnerListener {
		public void onItemsSelected(String strDefault,boolean[] selected);
	}

	private class SelectAdapter extends BaseAdapter {
		public int getCount() {
			return mItemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_second_select_listview_item,null);
				holder = new ViewHolder();
				holder.tx1 = (TextView)convertView.findViewById(R.id.text_commodityname);
				holder.image = (ImageView)convertView.findViewById(R.id.image_is_select);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Set on every bind, since a recycled row must toggle the position it now shows.
			holder.tx1.setOnClickListener(new YXOnClickListener(){
				@Override
				public void onNewClick(View v) {
					mIsSelectedAry[position] = !mIsSelectedAry[position];
					mAdapter.notifyDataSetChanged();
				}
			});
			if(mIsSelectedAry[position]){
				holder.image.setImageResource(R.drawable.imageview_multi_sel);
			}else{
				holder.image.setImageResource(R.drawable.imageview_multi_unsel);
			}
			holder.tx1.setText(mItemList.get(position));
			return convertView;
		}
		class ViewHolder{
			TextView tx1;
			ImageView image;
		}
	}
}
