/*
 * A LinearLayout that inflates a search bar above a list and forwards the user's input to a
 * SearchBarListener. Each text change goes to updateByKeyWord, spinner selections go to
 * updateBySpinnerIndex, an image click goes to updateByPopwindow and the scan button goes to scan.
 * Callers set the listener, pass a bitmask of the four flags to setFilterType to reveal the
 * controls they want, and fill the spinner through setChooseItemInfo. Every forwarding path checks
 * the listener for null, so events that arrive before setSearchBarListener are dropped.
 */
package com.zenvotec.crm.visit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

/**
 * Description: 所有列表通用的showStatusListView
 * 实现延拓：
 *                     Spinner
 *          EditText       PopWindow       ScanButton
 */
public class CommonSearchListView extends LinearLayout{

    /**
     * Each flag is a distinct bit, so flags combine with OR; for example EDITTEXT | SPINNER gives
     * 0x05, which shows the edit text and the spinner.
     */
    public final static int EDITTEXT = 0x01;
    public final static int POPWINDOW = 0x02;
    public final static int SPINNER = 0x04;
    public final static int SCANBUTTON = 0x08;
    
    private EditText mEditText;
    private ImageView mImage;
    private Button mBtnScan;
    private Spinner mSpinner;
    private ListView mListView;
    private LinearLayout mLayout1;
    
    private InputMethodManager mInputMethodManager;
    private SearchBarListener mListener;
    
    public CommonSearchListView(Context context) {
        super(context);
        init();
    }

    public CommonSearchListView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }
    
    /**
     * Both constructors call this. The layout is inflated into this view itself, so the following
     * findViewById lookups search its inflated children.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.common_search_listview, this);
        mEditText = (EditText) findViewById(R.id.edit_key);
        mImage = (ImageView) findViewById(R.id.image_choose);
        mBtnScan = (Button) findViewById(R.id.button_scan);
        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner_choose_sort);
        mInputMethodManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLayout1 = (LinearLayout) findViewById(R.id.layout1);
        
        mEditText.setSingleLine();
        mEditText.addTextChangedListener(watcher);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
            // Returning true consumes the "next" action. "Done" hides the keyboard but still
            // returns false, so the default handling of that action also runs.
            if (actionid == EditorInfo.IME_ACTION_NEXT){
                // 消费"下一项"动作，焦点不移动
                return true;
            }else if (actionid == EditorInfo.IME_ACTION_DONE){
                    mInputMethodManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        }
        });
        
        mEditText.setOnKeyListener(new OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is consumed; the key-up and all other keys fall through
            // to normal handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            return true;
            }else{
            return false;
            }
        }
        });

        mImage.setOnClickListener(btnListener);
        mBtnScan.setOnClickListener(btnListener);
    }
    
    public void setSearchBarListener(SearchBarListener listener){
    mListener = listener;
    }
    
    /**
     * Returns the inflated ListView so callers can attach their own adapter.
     */
    public ListView getExpandableListView(){
    return mListView;
    }
    
    public Spinner getSpinner(){
    return mSpinner;
    }
    
    public void setFilterType(int type){
        // The bar's height is set to wrap_content before any control is shown, so the bar grows to
        // fit whichever controls become visible.
        ViewGroup.LayoutParams param = mLayout1.getLayoutParams();
        param.height = LayoutParams.WRAP_CONTENT;
        mLayout1.setLayoutParams(param);
        
        // Controls are only ever made visible here, never hidden, so a second call with a smaller
        // mask leaves the earlier controls showing.
        if ((type & EDITTEXT) == EDITTEXT){
            mEditText.setVisibility(View.VISIBLE);
        }
        if ((type & POPWINDOW) == POPWINDOW){
            mImage.setVisibility(View.VISIBLE);
        }
        if ((type & SPINNER) == SPINNER){
            mSpinner.setVisibility(View.VISIBLE);
        }
        if ((type & SCANBUTTON) == SCANBUTTON){
            mBtnScan.setVisibility(View.VISIBLE);
        }
       // 改变edittext的长度
       if (mSpinner != null){
           // Without a spinner the edit text widens to 170dp; the block below may then override
           // that value.
           if (((type & SPINNER) != SPINNER)){
               mEditText.setWidth(GpsUtils.dip2px(170f));
           }
       }

       // 改变edittext的长度
        if ((type & POPWINDOW) != POPWINDOW){
            // With neither the popup image nor the spinner, the width becomes 230dp. For example,
            // EDITTEXT alone (0x01) sets 170 and then 230, EDITTEXT | POPWINDOW (0x03) ends at
            // 170, and any mask containing SPINNER leaves the width unchanged.
            if ((type & SPINNER) != SPINNER){
                mEditText.setWidth(GpsUtils.dip2px(230f));
            }
        }
    }
    
    /**
     * 设置下拉列表项的选择
     * @param choose 下拉列表中的项
     * @param prompt 提示项
     */
    public void setChooseItemInfo(String[] choose, String prompt){
        // A null or empty array leaves the spinner with no new adapter and no selection listener,
        // so no spinner events are forwarded.
        if ((choose != null) && (choose.length > 0)){  
    	    ArrayAdapter<String> arrayAdapter =new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, choose);
    		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		mSpinner.setAdapter(arrayAdapter);
    		mSpinner.setPrompt(prompt);
    		mSpinner.setSelection(0);
    		
    		// Each selection passes the position in the choose array, so index 0 is choose[0].
    		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
                        long id) {
                    if (mListener != null){
                        mListener.updateBySpinnerIndex(index);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
    		});
        }
    }
    
    /**
     * Tells the two clickable views apart by identity; a click on any other view is ignored.
     */
    private YXOnClickListener btnListener = new YXOnClickListener(){
        @Override
        public void onNewClick(View v){
        if (mListener != null){
        if (v == mBtnScan){
            mListener.scan();
        } else if (v == mImage){
            mListener.updateByPopwindow(v);
        } 
        }
        }
    };
    
    private TextWatcher watcher = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            // The listener gets the whole current text after every edit, not just the changed
            // part, including an empty string once the field is cleared.
            if (mListener != null){
                if (s != null){
                    mListener.updateByKeyWord(s.toString());
                }
            }
        }
    };
 
    /**
     * 搜索条事件的响应接口
     */
    public interface SearchBarListener {
        /**
         * 通过模糊匹配更新列表
         * 
         * @param key
         *            : 关键字
         */
        void updateByKeyWord(String key);

        /**
         * 通过spinner的索引集，更新列表
         * 
         * @param index
         *            : 索引集
         */
        void updateBySpinnerIndex(int index);

        /**
         * 通过弹出相应的菜单项，更新列表
         * 
         * @param v
         *            : 当前的子菜单
         */
        void updateByPopwindow(View v);

        /**
         * 扫描的响应事件
         */
        void scan();
    }
}
