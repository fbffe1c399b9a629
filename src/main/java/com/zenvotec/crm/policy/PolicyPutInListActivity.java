/*
 * Lists the shops returned for the channel and franchiser ids passed in the intent, lets the user
 * filter them by typed keywords, and drives the placement application flow for one material case.
 * initPara loads the full list once and keeps a filtered copy that refreshList rebuilds on each
 * text change, and ShopListAdapter renders only that copy. Tapping a row either opens the shop
 * detail screen or toggles an inline button panel, tracked by curIndex, whose buttons start an
 * application or open the shop detail. Per-row placement counts and statuses are read from the
 * database each time a row is drawn, so onResume only needs to redraw.
 */
package com.zenvotec.crm.policy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

public class PolicyPutInListActivity extends UniversalUIActivity {
    /**
     * Case id from the intent, 0 when absent; it is sent to every screen opened from here and used
     * in each per-shop database lookup.
     */
    private int mCaseId;
    private String mChannelIds;
    private String mFranshierIds;

    /**
     * Full shop list loaded once and never changed after initPara, so filtering always starts from
     * it.
     */
    private ArrayList<FormShop> mAllShopArrays;
    /**
     * Filtered list the adapter shows; getView positions and curIndex index into this list.
     */
    private ArrayList<FormShop> mCurShopArrays;

    private ListView mListView;
    private ShopListAdapter mAdapter;
    /**
     * Position of the row whose button panel is open, or -1 when none is open.
     */
    private int curIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPara must run before initCtrl, because setting the adapter makes it read
        // mCurShopArrays; initTitle passes the layout whose views initCtrl looks up.
        initPara();
        initTitle();
        initCtrl();
    }

    private void initPara() {
        mCaseId = getIntent().getIntExtra("CaseId", 0);
        mChannelIds = getIntent().getStringExtra("ChannelIds");
        mFranshierIds = getIntent().getStringExtra("FranshierIds");
        mAllShopArrays = DefinedMaterialCaseDB.getInstance().getShopInfo(mChannelIds, mFranshierIds);
        // ArrayList.clone gives a shallow copy, so refreshList can clear and refill this list
        // without emptying mAllShopArrays, while both share the same FormShop objects.
        mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
    }

    private void initTitle() {
        // The first listener closes this screen; the second opens the application record list for
        // the same case id.
        initLayoutAndTitle(
                R.layout.common_listview3_activity,
                "门店列表",
                "投放记录",
                new YXOnClickListener() {
                    public void onNewClick(View v) {
                        finish();
                    }
                },
                new YXOnClickListener() {
                    public void onNewClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("CaseId", mCaseId);
                        intent.setClass(PolicyPutInListActivity.this, PolicyApplyListActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void initCtrl() {
        mListView = (ListView) findViewById(R.id.listview);
        final EditText edit = (EditText) findViewById(R.id.edit_key);
        // The hint is the shop tag from the system code table followed by a keyword-search string
        // resource.
        String hint = SystemCodeDB.getInstance().getShopTag()
                + getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_keyword_search);
        edit.setHint(hint);

        final Button btnClear = (Button) findViewById(R.id.button_clearedit);

        edit.addTextChangedListener(new TextWatcher() {
            // Holds the latest text seen in onTextChanged; afterTextChanged reads it, relying on
            // onTextChanged having run first for the same edit.
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = temp.toString();
                refreshList(key);

                // The clear button is shown only while the box holds text.
                if (key.length() == 0) {
                    btnClear.setVisibility(View.GONE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mAdapter = new ShopListAdapter();
        mListView.setAdapter(mAdapter);

        btnClear.setOnClickListener(new YXOnClickListener() {
            public void onNewClick(View v) {
                btnClear.setVisibility(View.GONE);
                // setText("") below fires the text watcher again, which also runs refreshList with
                // an empty key and hides the button.
                refreshList("");
                edit.setText("");
            }
        });
    }

    /**
     * Rebuilds mCurShopArrays from mAllShopArrays for the typed text and redraws the list. An
     * empty key restores every shop. Otherwise the text is split at ';' and a shop is kept when it
     * matches any part, so the result is a union; for example "ab;market" keeps shops whose
     * initials contain AB or whose name, address or code contains "market". Order follows the
     * first key that matched each shop.
     */
    protected void refreshList(String key) {
        if (key.length() == 0) {
            mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
        } else {
            mCurShopArrays.clear();
            String[] keys = GpsUtils.yxStringSplit(key, ';');
            // 遍历所有关键字
            for (int i = 0; i < keys.length; i++) {
                // Empty parts, such as those from "a;;b" or a trailing ';', are skipped.
                if (keys[i] == null || keys[i].length() == 0) {
                    continue;
                }

                boolean isSZM = false;

                // A key whose first byte is an ASCII letter is matched against pinyin initials;
                // any other key, such as one starting with a digit or a Chinese character, is
                // matched as a plain substring. Only the first byte of the default-charset
                // encoding is tested, so "a" followed by Chinese text still counts as initials.
                if (((int) keys[i].getBytes()[0] >= (int) 'a' && (int) keys[i].getBytes()[0] <= (int) 'z')
                        || ((int) keys[i].getBytes()[0] >= (int) 'A' && (int) keys[i].getBytes()[0] <= (int) 'Z')) {
                    isSZM = true;
                }
                // 遍历所有门店，搜索关键字
                for (int j = 0; j < mAllShopArrays.size(); j++) {
                    boolean isAdd = false;
                    if (!isSZM) {
                        // Plain match: the key must appear literally in the address, name or code;
                        // null fields never match.
                        if ((mAllShopArrays.get(j).getCustomerAddress() != null && mAllShopArrays.get(j)
                                .getCustomerAddress().contains(keys[i]))
                                || (mAllShopArrays.get(j).getCustomerName() != null && mAllShopArrays.get(j)
                                        .getCustomerName().contains(keys[i]))
                                || (mAllShopArrays.get(j).getCustomerCode() != null && mAllShopArrays.get(j)
                                        .getCustomerCode().contains(keys[i]))) {
                            isAdd = true;
                        }
                    } else {
                        // Initials match is tried against the name, address and code, each
                        // converted to pinyin initials inside isContainSZM.
                        boolean isShopNameContain = isContainSZM(keys[i], mAllShopArrays.get(j).getCustomerName());
                        boolean isAddressContain = isContainSZM(keys[i], mAllShopArrays.get(j).getCustomerAddress());
                        boolean isShopCodeContain = isContainSZM(keys[i], mAllShopArrays.get(j)
                                .getCustomerCode());
                        if (isShopNameContain || isAddressContain || isShopCodeContain) {
                            isAdd = true;
                        }
                    }
                    // 不重复添加门店
                    if (isAdd) {
                        // A shop matched by an earlier key is already in the list; comparing ids
                        // keeps each shop once.
                        for (int k = 0; k < mCurShopArrays.size(); k++) {
                            if (mCurShopArrays.get(k).getId() == mAllShopArrays.get(j).getId()) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd)
                            mCurShopArrays.add(mAllShopArrays.get(j));
                    }
                }
            }
        }
        // Needed after both branches, since mCurShopArrays was either replaced or refilled in
        // place.
        mAdapter.notifyDataSetChanged();
    }

    private class ShopListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCurShopArrays.size();
        }

        /**
         * getItem returns null; rows read mCurShopArrays directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        class ViewHolder {
            View layoutContent;
            TextView tx1;
            TextView tx2;
            TextView tx3;
            TextView tx4;
            View layoutButton;
            Button button1;
            Button button2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each newly inflated row keeps its looked-up views in a ViewHolder tag, so
                // recycled rows skip findViewById.
                convertView = LayoutInflater.from(PolicyPutInListActivity.this).inflate(R.layout.common_2_line_listview_item, null);
                holder = new ViewHolder();
                holder.layoutContent = convertView.findViewById(R.id.layout_content);
                holder.layoutButton = convertView.findViewById(R.id.layout_button);
                holder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
                holder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
                holder.tx3 = (TextView) convertView.findViewById(R.id.text_two_line_item_3);
                holder.tx4 = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
                holder.button1 = (Button) convertView.findViewById(R.id.button1);
                holder.button2 = (Button) convertView.findViewById(R.id.button2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may carry state from another shop, so visibility, colour and text are
            // reset before being filled.
            holder.tx3.setVisibility(View.VISIBLE);
            holder.tx4.setVisibility(View.VISIBLE);
            holder.tx4.setTextColor(getResources().getColor(R.color.text_gray));

            String customerName = mCurShopArrays.get(position).getCustomerName();
            // Duplicate-named shops get a four-character suffix; the span below colours exactly
            // the last four characters red, so the suffix and the span length must change
            // together.
            if (mCurShopArrays.get(position).getRenameFlag() == 1) {
                customerName += "(重名)";
            }
            holder.tx1.setText(customerName);

            if (mCurShopArrays.get(position).getRenameFlag() == 1) {
                String subStr = holder.tx1.getText().toString();
                SpannableStringBuilder spannable = new SpannableStringBuilder(subStr);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red));
                spannable.setSpan(span, subStr.length() - 4, subStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tx1.setText(spannable);
            }

            String address = mCurShopArrays.get(position).getCustomerAddress();
            holder.tx2.setText(address);

            holder.tx4.setText("");
            final int shopId = mCurShopArrays.get(position).getId();

            // Looked up on every bind, so the placed label follows the database whenever the list
            // is redrawn, including from onResume.
            int count = DefinedShopMaterialDB.getInstance().getMaterialPutCount(shopId, mCaseId);
            if (count > 0) {
                holder.tx4.setText("已投放");
            } else
            {
            	holder.tx4.setText("");
            }

            // position and shopId are captured per bind, and the listener is replaced each time
            // the row is reused.
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int shopStatu = mCurShopArrays.get(position).getStatus();
                    // Shop status 1 or 2 blocks any action with a warning and closes any open
                    // panel.
                    if (shopStatu == 1 || shopStatu == 2) {
                        new WarningView().toast(PolicyPutInListActivity.this, "该门店处于删除待审核状态");
                        curIndex = -1;
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    int status = DefinedShopMaterialDB.getInstance().getMaterialPutShopStatus(shopId, mCaseId);
                    // Put status 1 opens the shop detail instead of the panel; any other value
                    // toggles the panel: tapping the open row closes it, tapping another row moves
                    // it there.
                    if (status == 1) {
                        curIndex = -1;
                        Intent intent = new Intent();
                        intent.putExtra("ShopId", shopId);
                        intent.setClass(PolicyPutInListActivity.this, ShopDetailActivity.class);
                        startActivity(intent);
                    } else {
                        if (curIndex == position) {
                            curIndex = -1;
                        } else {
                            curIndex = position;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Only the row at curIndex shows its buttons, so at most one panel is open.
            if (position == curIndex) {
                holder.layoutButton.setVisibility(View.VISIBLE);
            } else {
                holder.layoutButton.setVisibility(View.GONE);
            }

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applying is refused when the case state is 2 or the shop's put status is 1;
                    // otherwise the application screen opens with OperType 1. The case is checked
                    // first, so a paused case warns before an approved shop does.
                    FormDefinedMaterialCase item = DefinedMaterialCaseDB.getInstance().getMaterialCase(mCaseId);
                    if (item.getState() == 2) {
                        new WarningView().toast(PolicyPutInListActivity.this, "该方案已暂停,无法执行申请操作");
                    } else {
                        int status = DefinedShopMaterialDB.getInstance().getMaterialPutShopStatus(shopId, mCaseId);
                        if (status == 1) {
                            new WarningView().toast(PolicyPutInListActivity.this, "此活动已审批通过,不可以重新进行申请操作");
                        } else {
                            curIndex = -1;
                            Intent intent = new Intent();
                            intent.putExtra("OperType", 1);
                            intent.putExtra("CaseId", mCaseId);
                            intent.putExtra("ShopId", shopId);
                            intent.setClass(PolicyPutInListActivity.this, PolicyApplyActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the panel so it is closed when the list is redrawn on return.
                    curIndex = -1;
                    Intent intent = new Intent();
                    intent.putExtra("ShopId", shopId);
                    intent.setClass(PolicyPutInListActivity.this, ShopDetailActivity.class);
                    startActivity(intent);
                }
            });

            // tx3 is made visible at the top of getView but always ends hidden here.
            holder.tx3.setVisibility(View.GONE);

            return convertView;
        }
    }

    protected void onResume() {
        super.onResume();
        // Redraws so counts and statuses changed by screens opened from here are read again from
        // the database.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns true only if every space-separated word of key appears in the pinyin initials of
     * searchStr, compared as typed or upper-cased. Null input returns false, and so does a key
     * with no non-blank word. For example, key "bj sc" passes when the initials contain both BJ
     * and SC, while "bj xy" fails at its second word.
     */
    private boolean isContainSZM(String key, String searchStr) {
		boolean isContain = false;
		if (key == null || searchStr == null) {
            return false;
        }
		String pingyin = GpsUtils.GB2PinyinSzmStr(searchStr);

		String[] keyWordStr = key.split(" ");
        for(int k = 0; k < keyWordStr.length; k++) {
            if(keyWordStr[k].trim().length() == 0) {
                continue;    
            }
            if(pingyin.contains(keyWordStr[k].toUpperCase()) || pingyin.contains(keyWordStr[k])) {
                isContain = true;
            } else {
                isContain = false;
                break;
            }
        }
		
		return isContain;
	}
}
