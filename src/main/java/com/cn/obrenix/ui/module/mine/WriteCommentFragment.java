/*
 * Collects comments for the products of one order and posts them together. setupView reads the
 * product list from the extras under "PARAM_JCOrderStruct" and the order code under "ORDER_CODE",
 * then fills WriteCommentAdapter with the list. On a tap, each row with text becomes a struct
 * holding its product code and comment. All the structs go in one command along with the user's
 * name, code, mobile and the order code. logicCallback acts only on that command: it closes on
 * success and shows the message otherwise.
 */
package com.cn.obrenix.ui.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.WriteCommentAdapter;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表评论界面
 * */
public class WriteCommentFragment extends BaseFragment {

	@InjectView(id = R.id.comment)
	Button comment;
	@InjectView(id = android.R.id.list)
	ListView listView;
	public static final int REQUEST_COMMENT = 111;
	WriteCommentAdapter mAdapter;
	@Override
	protected void setupTitleBar(TitleBar titleBar){
		super.setupTitleBar(titleBar);
		titleBar.setTitle("订单评价").setDisplayUpEnabled(true);
	}
	
	protected void setupView(){
		mAdapter = new WriteCommentAdapter(getContext());
		listView.setAdapter(mAdapter);
		@SuppressWarnings("unchecked")
		ArrayList<BusinessUtil.JOrderCommoditys> data = (ArrayList<BusinessUtil.JOrderCommoditys>) getActivity().getIntent().getExtras().getSerializable("PARAM_JCOrderStruct");
		final String orderCode = getActivity().getIntent().getExtras().getString("ORDER_CODE");
		mAdapter.addAll(data);
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mAdapter.getCount();
				List<BusinessUtil.JProductModelStruct> structs = new ArrayList<BusinessUtil.JProductModelStruct>();
				// Rows with empty comments are skipped. Example: with three products and text only
				// on the second, the array holds one struct carrying the second product's code.
				for(int i=0;i<count;i++){
					String comment = mAdapter.getComment(i);
					if(!TextUtils.isEmpty(comment)) {
						BusinessUtil.JProductModelStruct struct = new BusinessUtil.JProductModelStruct();
						struct.ProductCode = mAdapter.getItem(i).ProductCode;
						struct.DiscussContent = comment;
						structs.add(struct);
					}
				}
				// Sends nothing unless at least one product has a comment.
				if(structs.size() == 0)
					Toast.makeText(getContext(), "请输入评论", Toast.LENGTH_SHORT).show();
				else{
					showProgress();
					BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("UserName", info.UserName);
					map.put("UserCode", info.UserCode);
					map.put("Mobeil", info.Mobile);
					map.put("OrderCode", orderCode);
					BusinessUtil.JProductModelStruct[] array = new BusinessUtil.JProductModelStruct[structs.size()];
					// toArray fills the presized array and returns it, which fixes the element
					// type for the native call.
					array = structs.toArray(array);
					JavaLogic.nativeExecuseCmdWithObject(WriteCommentFragment.this, Cmd.CMD_CREATE_USER_DISCUSS, map, array);
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.write_comment_fragment, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}
	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		if(cmd == Cmd.CMD_CREATE_USER_DISCUSS){
			// Progress is hidden only for this command, because it is the only one this page
			// sends.
			hideProgress();
			if(state==JavaLogic.STATE_SUCCESS_BUFF){
				Toast.makeText(getContext(), "评论完成", Toast.LENGTH_SHORT).show();
				finish();
			}else 
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
