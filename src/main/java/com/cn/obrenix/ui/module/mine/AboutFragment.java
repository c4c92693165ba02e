/*
 * Shows a static about page. When the view is created it fills a list of eight title/text entries
 * and hands it to an AboutAdapter bound to the injected ListView. It also gives the title bar a
 * title and an up button. The empty logicCallback means no backend command is sent or answered
 * here.
 */
package com.cn.obrenix.ui.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cn.obrenix.R;
import com.cn.obrenix.bean.ui.AboutBean;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.adapter.AboutAdapter;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.ArrayList;

public class AboutFragment extends BaseFragment{

	/**
	 * The list is kept across view recreations, so initAboutBeans reuses and refills it rather
	 * than allocating a new one each time.
	 */
	ArrayList<AboutBean> beans;
	@InjectView(id=android.R.id.list)
	ListView list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about_fragment, null);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The entries must be built before the adapter is created, because the adapter is handed
		// this list.
		initAboutBeans();
		list.setAdapter(new AboutAdapter(getContext(), beans));
	}

	private void initAboutBeans() {
		if(beans == null){
			beans = new ArrayList<AboutBean>();
		}
		
		// Clearing first keeps the list at exactly eight entries when onViewCreated runs again for
		// a recreated view, instead of appending a second copy.
		beans.clear();
		beans.add(new AboutBean("1、公司介绍", "星河美食集团，是一家以餐饮连锁及线上外卖为主要经营业务，目前公司拥有商标“星河优选”及“星河到家”APP(手机客户端)两项经营实体，目前公司旗下拥有快餐店4家，拥有2000平米外卖仓库，能够做到忻州市生活消费类外卖全覆盖，含快餐、瓜果、蔬菜、日用品；“做中国手擀面的领跑者”是星河集团的使命；公司将“一家跑的更快的外卖”作为长远发展目标。"));
		beans.add(new AboutBean("2、企业愿景", "“做中国手擀面的领跑者”是星河集团的使命；公司将“一家跑的更快的外卖”作为长远发展目标。"));
		beans.add(new AboutBean("3、企业使命", "星河美食集团，是一家以餐饮连锁及线上外卖为主要经营业务，目前公司拥有商标“星河优选”及“星河到家”APP(手机客户端)两项经营实体，目前公司旗下拥有快餐店4家，拥有2000平米外卖仓库，能够做到忻州市生活消费类外卖全覆盖，含快餐、瓜果、蔬菜、日用品；“做中国手擀面的领跑者”是星河集团的使命；公司将“一家跑的更快的外卖”作为长远发展目标。"));
		beans.add(new AboutBean("4、经营宗旨", "星河美食集团，是一家以餐饮连锁及线上外卖为主要经营业务，目前公司拥有商标“星河优选”及“星河到家”APP(手机客户端)两项经营实体，目前公司旗下拥有快餐店4家，拥有2000平米外卖仓库，能够做到忻州市生活消费类外卖全覆盖，含快餐、瓜果、蔬菜、日用品；“做中国手擀面的领跑者”是星河集团的使命；公司将“一家跑的更快的外卖”作为长远发展目标。"));
		beans.add(new AboutBean("5、企业价值观", "客户体验是我们孜孜不倦的追求目标"));
		beans.add(new AboutBean("6、管理和文化", "“外圆内方”式管理。外圆指通过文化来实行好的管理，内方指制度的内化，慢慢把制度演变为一种习俗。"));
		beans.add(new AboutBean("7、管理精髓", "凡事有人负责，凡事有人监督，凡事有章可循，凡事有据可查。"));
		beans.add(new AboutBean("8、激励理念", "贵在坚持难在坚持成在坚持。"));
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle("关于我们");
	}
}
