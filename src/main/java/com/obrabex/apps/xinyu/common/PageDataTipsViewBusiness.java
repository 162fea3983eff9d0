/*
 * Drives one included tips layout that can show an empty-data state, an error state, a
 * caller-built state, or a loading animation. All states share the same button, icon and two text
 * views. Callers fill the two stored DataState objects through the setters, or build a one-off
 * DataState with StateBuilder, then call showNull, showError or show. Each show hides the loading
 * view and makes the whole layout visible. View text and visibility persist between calls, so only
 * the fields set in the chosen state are rewritten.
 */
package com.obrabex.apps.xinyu.common;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;

/**
 * 该类用于显示空数据、断网、错误等界面
 * 这些界面共享一些内部的view，例如_actionBtn等
 * 根据参数不一样，可显示不同界面
 * */
public class PageDataTipsViewBusiness {

	
	/**
	 * Root of the included layout, hidden and shown as a whole.
	 */
	private View _view;
	private View _loadingView;
	private ImageView _loadingImg;
	
	/**
	 * Stored states used by showNull and showError, filled by the setters below. Fields never set
	 * stay null, or -1 for the icon.
	 */
	private DataState _nullDataState = new DataState();
	private DataState _errorDataState = new DataState();
	
	private Button _actionBtn;
	private ImageView _iconImg;
	private TextView _tipsTxt,_tips1Txt;
	
	public static interface CallBack{
		public void onAction();
	}
	
	/**
	 * Throws when the view lacks the expected children. A failure during lookup, such as a wrong
	 * view type or a missing loading layout, is replaced by a generic exception naming the
	 * expected layout.
	 */
	public PageDataTipsViewBusiness(View view) throws Exception{
		
		_view = view;

		try{
			_actionBtn = (Button)_view.findViewById(R.id.include_page_data_tips_btn_action);
			_iconImg = (ImageView)_view.findViewById(R.id.include_page_data_tips_img_icon);
			_tipsTxt = (TextView)_view.findViewById(R.id.include_page_data_tips_txt_tips);
			_tips1Txt = (TextView)_view.findViewById(R.id.include_page_data_tips_txt_tips1);
			_loadingView = _view.findViewById(R.id.include_page_data_tips_layout_loading);
			_loadingImg = (ImageView) _loadingView.findViewById(R.id.loading_img_loading); 
		}catch(Exception e){
			Exception ex = new Exception("the view is not inflate from R.layout.layout_include_page_data_tips");
			throw ex;
		}
		
		// initView runs only after every lookup has succeeded, so it can use every field.
		initView();
		
	}
	
	/**
	 * Starting look: button and second tip hidden, icon and first tip visible, loading hidden, and
	 * the whole layout hidden until a show call.
	 */
	private void initView(){
		
		_actionBtn.setVisibility(View.GONE);
		_iconImg.setVisibility(View.VISIBLE);
		_tipsTxt.setVisibility(View.VISIBLE);
		_tips1Txt.setVisibility(View.GONE);
		_loadingView.setVisibility(View.GONE);
		
		hide();
		
	}
	
	/**
	 * The button's click listener is replaced on every show, so only the latest state's callback
	 * fires.
	 */
	private void setAction(final CallBack callBack){
		_actionBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( null != callBack ){
					callBack.onAction();
				}
			}
		});
	}
	
	public void hide(){
		hideLoading();
		_view.setVisibility(View.GONE);
	}
	
	public void setNullTips(String tips){
		_nullDataState.setTips(tips);
	}
	
	public void setNullTips1(String tips){
		_nullDataState.setTips1(tips);
	}
	
	public void setErrorTips(String tips){
		_errorDataState.setTips(tips);
	}

	/**
	 * Sets the same button text on both stored states.
	 */
	public void setActionTips(String tips){
		_nullDataState.setActionTips(tips);
		_errorDataState.setActionTips(tips);
	}

	public void setNullActionTips(String tips){
		_nullDataState.setActionTips(tips);
	}
	
	public void setErrorActionTips(String tips){
		_errorDataState.setActionTips(tips);
	}
	
	public void setNullIcon(int resId){
		_nullDataState.setIconId(resId);
	}
	
	public void setErrorIcon(int resId){
		_errorDataState.setIconId(resId);
	} 
	
	public void setNullActionCallback(CallBack callBack){
		_nullDataState.setCallBack(callBack);
	}
	
	public void setErrorActionCallBack(CallBack callBack){
		_errorDataState.setCallBack(callBack);
	}
	
	public void showNull(){
		hideLoading();
		_view.setVisibility(View.VISIBLE);
		
		DataState dataState = _nullDataState;
		
		// Button text is applied here, but the callback check below decides whether the button
		// shows. Text without a callback leaves the button hidden.
		if( null != dataState.getActionTips() ){
			_actionBtn.setVisibility(View.VISIBLE);
			_actionBtn.setText(dataState.getActionTips());
		}
		
		if( null != dataState.getCallBack() ){
			_actionBtn.setVisibility(View.VISIBLE);
			setAction(dataState.getCallBack());
		}else{
			_actionBtn.setVisibility(View.GONE);
		}
		
		// Null fields skip their view, so text, an icon or a visibility left from an earlier show
		// stays on screen.
		if( null != dataState.getTips() ){
			_tipsTxt.setVisibility(View.VISIBLE);
			_tipsTxt.setText(dataState.getTips());
		}
		
		if( null != dataState.getTips1() ){
			_tips1Txt.setVisibility(View.VISIBLE);
			_tips1Txt.setText(dataState.getTips1());
		}
		
		// -1 is the DataState default, meaning no icon was set.
		if( -1 != dataState.getIconId() ){
			_iconImg.setVisibility(View.VISIBLE);
			_iconImg.setImageResource(dataState.getIconId());
		}
	}
	
	public void showError(){
		hideLoading();
		_view.setVisibility(View.VISIBLE);
		DataState dataState = _errorDataState;
		// The error state has no second tip line; one left from showNull is hidden.
		_tips1Txt.setVisibility(View.GONE);
		
		if( null != dataState.getActionTips() ){
			_actionBtn.setVisibility(View.VISIBLE);
			_actionBtn.setText(dataState.getActionTips());
		}
		
		if( -1 != dataState.getIconId() ){
			_iconImg.setVisibility(View.VISIBLE);
			_iconImg.setImageResource(dataState.getIconId());
		}
		
		if( null != dataState.getTips() ){
			_tipsTxt.setVisibility(View.VISIBLE);
			_tipsTxt.setText(dataState.getTips());
		}
		
		// As in showNull, the callback alone decides the button's final visibility.
		if( null != dataState.getCallBack() ){
			_actionBtn.setVisibility(View.VISIBLE);
			setAction(dataState.getCallBack());
		}else{
			_actionBtn.setVisibility(View.GONE);
		}
	}
	
	public void showLoading(){
		_view.setVisibility(View.VISIBLE);
		_loadingView.setVisibility(View.VISIBLE);
		
		// 防止穿透
		_loadingView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

		// The loading image's background must be an AnimationDrawable, or this cast fails.
		AnimationDrawable an =(AnimationDrawable) _loadingImg.getBackground(); 
		an.start();
	}
	
	private void hideLoading(){
		_loadingView.setVisibility(View.GONE);
		AnimationDrawable an =(AnimationDrawable) _loadingImg.getBackground(); 
		// Stopping only a running animation lets hide be called even when loading never started.
		if(an.isRunning()){
			an.stop();
		}
	}

	/**
	 * Same steps as showNull, but for a state the caller built, usually with StateBuilder.
	 */
	public void show(DataState dataState) {

		hideLoading();
		_view.setVisibility(View.VISIBLE);
		
		if( null != dataState.getActionTips() ){
			_actionBtn.setVisibility(View.VISIBLE);
			_actionBtn.setText(dataState.getActionTips());
		}
		
		if( null != dataState.getCallBack() ){
			_actionBtn.setVisibility(View.VISIBLE);
			setAction(dataState.getCallBack());
		}else{
			_actionBtn.setVisibility(View.GONE);
		}
		
		if( null != dataState.getTips() ){
			_tipsTxt.setVisibility(View.VISIBLE);
			_tipsTxt.setText(dataState.getTips());
		}
		
		if( null != dataState.getTips1() ){
			_tips1Txt.setVisibility(View.VISIBLE);
			_tips1Txt.setText(dataState.getTips1());
		}
		
		if( -1 != dataState.getIconId() ){
			_iconImg.setVisibility(View.VISIBLE);
			_iconImg.setImageResource(dataState.getIconId());
		}
		
	}
	
	public boolean hasNullActionCallBack(){
		
		DataState dataState = _nullDataState;
		return null != dataState.getCallBack();
		
	}
	
	public boolean hasErrorActionCallBack(){
		
		DataState dataState = _errorDataState;
		return null != dataState.getCallBack();
		
	}
	
	/**
	 * The accessors are private, so code outside the outer class can fill a DataState only through
	 * StateBuilder.
	 */
	public static class DataState{
		
		private String actionTips;
		private CallBack callBack;
		private String tips;
		private String tips1;
		/**
		 * -1 means no icon; every show method then leaves the icon view untouched.
		 */
		private int iconId = -1;
		
		private String getActionTips() {
			return actionTips;
		}
		private void setActionTips(String actionTips) {
			this.actionTips = actionTips;
		}
		private CallBack getCallBack() {
			return callBack;
		}
		private void setCallBack(CallBack callBack) {
			this.callBack = callBack;
		}
		private String getTips() {
			return tips;
		}
		private void setTips(String tips) {
			this.tips = tips;
		}
		private String getTips1() {
			return tips1;
		}
		private void setTips1(String tips1) {
			this.tips1 = tips1;
		}
		private int getIconId() {
			return iconId;
		}
		private void setIconId(int iconId) {
			this.iconId = iconId;
		}

		
		
	}
	
	/**
	 * Chained setters that all fill one DataState.
	 */
	public static class StateBuilder{
		
		private DataState _dataState = new DataState();
		
		public StateBuilder setActionTips(String actionTips){
			
			_dataState.setActionTips(actionTips);
			return StateBuilder.this;
		}
		
		public StateBuilder setCallBack( CallBack callBack ){
			
			_dataState.setCallBack(callBack);
			return StateBuilder.this;
		}
		
		public StateBuilder setTips( String tips ){
			
			_dataState.setTips(tips);
			return StateBuilder.this;
		}
		
		public StateBuilder setTips1( String tips1 ){
			
			_dataState.setTips1(tips1);
			return StateBuilder.this;
		}
		
		public StateBuilder setIconId( int iconId ){
			
			_dataState.setIconId(iconId);
			return StateBuilder.this;
		}
		
		/**
		 * Returns the same instance on each call, so setters used after create still change the
		 * state already handed out.
		 */
		public DataState create(){
			
			return _dataState;
			
		}
		
	}
	
	
}
