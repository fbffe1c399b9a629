/*
 * Shows one display policy, looked up by the PolicyId intent extra, and starts the registration
 * screen that matches its flow and fee type. initParams must run before initData queries
 * DisplayPolicyDB, and initView must find the text views before initData fills them. If no policy
 * exists for the id, a toast is shown and the activity finishes. The register button checks a
 * state hint from ActivitiesRegisterActivity first, then routes by flow name and, for one flow, by
 * fee type, passing the same PolicyId on.
 */
package com.zenvotec.crm.activitiesregistration.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

public class ActivitiesDetailActivity extends UniversalUIActivity {
	
	private TextView tvNameAndCode = null;
	private TextView tvValidityPeriod = null;
	private TextView tvProjectStatus = null;
	private TextView tvFlowType = null;
	private TextView tvFeeType = null;
	private TextView tvFlowNum = null;
	private TextView tvPolicyName = null;
	private TextView tvFranchiser = null;
	private TextView tvActivityBrand = null;
	private TextView tvMarket = null;
	private TextView tvDescription = null;
	
	private DisplayPolicyBean policy;
	private int policyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		initView();
		initData();
	}
	
	private void initData(){
		policy = DisplayPolicyDB.getInstance().getSingleDisplayPolicy(policyId);
		// finish does not return from this method, so the else branch is what keeps a null policy
		// from being read.
		if(policy == null){
			new WarningView().toast(ActivitiesDetailActivity.this, "未找到相应的活动流程！");
			finish();
		}else{
			// The name and number are joined as name-number, and the validity period as start~end.
			tvNameAndCode.setText(new StringBuilder(policy.getProjectName())
									.append("-")
									.append(policy.getProjectNo()).toString());
			tvValidityPeriod.setText(new StringBuilder(policy.getStartDate())
									.append("~")
									.append(policy.getEndDate()).toString());
			// State, flow name and fee type are displayed as text resolved from the codes stored
			// on the policy.
			tvProjectStatus.setText(ActivitiesRegisterActivity.getPlicyStateStr(policy.getState()));
			tvFlowType.setText(DisplayFlowTypeDB.getInstance().getFlowName(policy.getFlowType()));
			tvFeeType.setText(DisplayFlowTypeDB.getInstance().getFeeType(policy.getFlowType(), policy.getFeeTypeId()));
			tvFlowNum.setText(policy.getFlowNo());
			tvPolicyName.setText(policy.getName());
			tvFranchiser.setText(policy.getFranchiser());
			tvActivityBrand.setText(policy.getBrand());
			tvMarket.setText(policy.getMarket());
			tvDescription.setText(new StringBuilder(getResources().getString(R.string.policy_des)).append(policy.getContent()).toString());
		}
	}

	private void initView() {
		initLayoutAndTitle(R.layout.activity_activities_detail, 
				getResources().getString(R.string.activity_detail), "",
				leftListener, null);
		tvNameAndCode = (TextView) findViewById(R.id.tv_project_name_and_project_code);
		tvValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
		tvProjectStatus = (TextView) findViewById(R.id.tv_project_status);
		tvFlowType = (TextView) findViewById(R.id.tv_flow_type);
		tvFeeType = (TextView) findViewById(R.id.tv_fee_type);
		tvFlowNum = (TextView) findViewById(R.id.tv_flow_num);
		tvPolicyName = (TextView) findViewById(R.id.tv_policy_name);
		tvFranchiser = (TextView) findViewById(R.id.tv_franchiser);
		tvActivityBrand = (TextView) findViewById(R.id.tv_activity_brand);
		tvMarket = (TextView) findViewById(R.id.tv_market);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		initBottomButton(0, null, 0, null, 0, null, R.string.activity_register, registerListener, 0, null);
	}
	
	private YXOnClickListener leftListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};
	
	private YXOnClickListener registerListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			// A non-empty hint for the policy state blocks registration and is shown instead.
			String hint =  ActivitiesRegisterActivity.getPlicyStateHint(policy.getState());
			if(!TextUtils.isEmpty(hint)){
				new WarningView().toast(ActivitiesDetailActivity.this, hint);
			}else{
				int flowType = policy.getFlowType();
				String mFlowName = DisplayFlowTypeDB.getInstance().getFlowName(flowType);

				Intent intent = null;
				// The flow name string picks the target screen; for "消费培育" the fee type name
				// chooses between two screens, and the banquet screen is told this is not a
				// supplement entry.
				if(mFlowName.equals("公关赞助")){
					intent = new Intent(ActivitiesDetailActivity.this, 
							BrandActivitiesActivity.class);
				}else if(mFlowName.equals("消费培育")){
					String mFeeType = DisplayFlowTypeDB.getInstance().getFeeType(flowType, policy.getFeeTypeId());
					if(mFeeType.equals("体验用酒")){
						intent = new Intent(ActivitiesDetailActivity.this, 
								ConsumeGuideRegisterActivity.class);
					}else if(mFeeType.equals("宴席推广")){
						intent = new Intent(ActivitiesDetailActivity.this, 
								BanquetPromotionRegisterActivity.class);
						intent.putExtra("IsSupplement", false);
					}
				}

				// Any other flow or fee type name leaves intent null and ends in an error toast.
				if(intent == null){
					new WarningView().toast(ActivitiesDetailActivity.this, "流程或费用类型异常！");
				}else{
					intent.putExtra("PolicyId", policyId);
					startActivity(intent);
				}
			}
		}
	};
	
	private void initParams(){
		// The id defaults to 0 when the extra is missing, and 0 is then looked up like any other
		// id.
		policyId = getIntent().getIntExtra("PolicyId", 0);
	}

	/**
	 * Both the back key and the title's left button, through leftListener, just finish this
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
}
