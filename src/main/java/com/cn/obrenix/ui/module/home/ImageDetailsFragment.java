/*
 * Shows a product's picture details as a vertical column of images. An AsyncTask sends the
 * annex-list request for the PRODUCTCODE extra of the hosting activity's intent and then waits on
 * a SyncLock. logicCallback stores the image URLs and releases that lock, after which
 * onPostExecute adds one full-width ImageView per URL and loads it through Universal Image Loader.
 */
package com.cn.obrenix.ui.module.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.SyncLock;

/**
 * 图文详情界面
 */
public class ImageDetailsFragment extends BaseFragment{

	@InjectView(id=R.id.content) LinearLayout content;
	
	
	
	String[] images;
	
	private void addImageView(String[] images){
		// A null or empty array, as left by a failed request, adds no views.
		if(images == null || images.length<=0)
			return ;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageLoader imageLoder=ImageLoader.getInstance();
		for (int i = 0; i < images.length; i++) {
			ImageView image=new ImageView(getContext());
			content.addView(image,params);
			imageLoder.displayImage(images[i], image,  ObreNixApp.getDefaultImageOptions());
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.image_details_fragment, container, false);
	}
	
	/**
	 * Locked by the task's worker thread and released in logicCallback whether or not the request
	 * succeeded, so the task also finishes on failure.
	 */
	SyncLock lock=new SyncLock();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
          new ImageDetailsTask().execute();
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		titleBar.setTitle("图文详情");
		titleBar.setDisplayUpEnabled(true); // 返回按钮
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		if(cmd == Cmd.CMD_GET_GOODS_AnnexList){
			if(state==JavaLogic.STATE_SUCCESS_BUFF){
				// images is written before the unlock, so onPostExecute sees it once the worker
				// thread resumes.
				if(data!=null)
					this.images=(String[])data;
			}
			lock.unlock();
		}
	}

	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		// Supplies the native annex list for an annex-list command's key; any other command gets
		// null.
		if(cmd==Cmd.CMD_GET_GOODS_AnnexList){
			return JavaLogic.nativeGetGoodsAnnexList(key);
		}
		return null;
	}
	
	public class ImageDetailsTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			JavaLogic.nativeRequestGetGoodsAnnexList(ImageDetailsFragment.this, getActivity().getIntent().getExtras().getString("PRODUCTCODE"));
			// Waits on the worker thread rather than the UI thread until logicCallback releases
			// the lock.
			lock.lock();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			addImageView(images);
		}
	}  
}
