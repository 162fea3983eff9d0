/*
 * Wraps a ListView so that a pull-down refresh and an automatic bottom load share one view.
 * setOnRefreshListener adds a footer and a last-item listener. Reaching the end of the list then
 * calls onBottomAction on the listener once, guarded by bottomIsLoading. The caller reports each
 * result through the onTopAction and onBottomAction methods, which set the footer label and decide
 * whether the listener stays for the next page. The footer exists only after setOnRefreshListener,
 * so it must run before any method here that uses footerLayout without a null check.
 */
package com.obrabex.apps.xinyu.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollEmptyAccessor;
import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollLoadingLayoutVisibleFoot;
import com.obrabex.libs.common.util.SwitchLogger;

public class ScrollListView extends ScrollAdapterViewBase<ListView>{
	public static final int ITEM_NUMBER = 1;
	
	private ScrollLoadingLayoutVisibleFoot footerLayout;
	private OnRefreshListener  onRefreshListener;
	
	/**
	 * True from the moment a bottom load is requested until a bottom result or onRefreshComplete
	 * clears it, so repeated last-item callbacks don't request the same page twice.
	 */
	private boolean bottomIsLoading = false;
    /**
     * While true, the last-item listener requests nothing; disableFoot sets it, and enableFoot and
     * onTopActionSuccess clear it.
     */
    private boolean disableFoot = false;
    private boolean disableHead = false;
	
	public ScrollListView(Context context) {
		super(context);
                this.setDisableScrollingWhileRefreshing(false);
	}

	public ScrollListView(Context context, int mode) {
		super(context, mode);
		this.setDisableScrollingWhileRefreshing(false);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDisableScrollingWhileRefreshing(false);
	}
	
    /**
     * Sets the flag whatever the argument is and shows the complete label, if a footer exists,
     * until enableFoot is called.
     */
    @Override
    public void disableFoot(boolean isPullUpActionEnabled) {
        disableFoot = true;
        if (footerLayout != null)
            footerLayout.onComplete();
    }
    
    @Override
    public void disableHead(boolean isPullDownActionEnabled) {
        super.disableHead(isPullDownActionEnabled);
        disableHead = true;
    }

    @Override
    public void enableFoot() {
        disableFoot = false;
    }
    
    /**
     * Acts only if the list holds a footer and one was built here; a failed removal is logged
     * rather than thrown.
     */
    public void setNoFoot(){
    	if(getRefreshableView().getFooterViewsCount()>0&&footerLayout!=null){
    		try {
                getRefreshableView().removeFooterView(footerLayout.getView());
    		} catch (Exception e) {
                SwitchLogger.e(e);
    		}
    	}
    }
    
	@Override
	protected int setMode() {
		return ITEM_NUMBER;
	}
	
    public void setNoDataString(String noDataString) {
        if (footerLayout != null)
            footerLayout.setCompleteLabel(noDataString);
    }
	
	/**
	 * The cast holds because createRefreshableView, which is final, always builds an
	 * InternalListView.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
	
	/**
	 * Each call inflates a fresh footer and adds it to the list; footerLayout then points at the
	 * newest one.
	 */
	@Override
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        super.setOnRefreshListener(onRefreshListener);
        
        footerLayout = new ScrollLoadingLayoutVisibleFoot(getContext());
        this.getRefreshableView().addFooterView(footerLayout.getView());
        
        this.onRefreshListener = onRefreshListener;
        setLastItemVisibleListener();
    }
	
	@Override
	public void onRefreshComplete(){
	    bottomIsLoading = false;
	    super.onRefreshComplete();
	}

	/**
	 * Sends setEmptyView on the list to the outer view, while setEmptyViewInternal reaches
	 * ListView's own implementation directly.
	 */
	class InternalListView extends ListView implements ScrollEmptyAccessor {
		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			ScrollListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
		
		/**
		 * Overridden so the outer class can call ListView's protected getContextMenuInfo.
		 */
		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}

    public ScrollLoadingLayoutVisibleFoot getVisibleFooterLayout(){
        return footerLayout;
    }
    
    /**
     * Installs the listener only if none is set, so calling this again keeps the existing one and
     * its state.
     */
    public void setLastItemVisibleListener(){
        if(getOnLastItemVisibleListener() == null){
            setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
                @Override
                public void onLastItemVisible() {
                    if(!bottomIsLoading && !disableFoot){
                        // Set before the callback so that a last-item event arriving during the
                        // load is ignored.
                        bottomIsLoading = true;
                        if (null != onRefreshListener)
                            onRefreshListener.onBottomAction();
                    }
                }
                
            });
        }
    }
    
    /**
     * Clears the listener first and then calls the base reset.
     */
    public void removeLastItemVisibleListener(){
        setOnLastItemVisibleListener(null);
        this.reset();
    }

    /**
     * Removes the bottom trigger while a top refresh runs, so reaching the end can't start a
     * bottom load at the same time.
     */
    public void onTopAction(){
        removeLastItemVisibleListener();
        footerLayout.setNullFoot();
    }
    
    public void onTopActionSuccess(int addSize){
        enableHead();
        enableFoot();
        // Example: addSize 0 shows the complete label and leaves no bottom trigger; addSize 20
        // shows loading and reinstalls the trigger for the next page.
        if(addSize < 1){
            footerLayout.onComplete();
            removeLastItemVisibleListener();
        }else{
            footerLayout.onLoading();
            setLastItemVisibleListener();
        }
        this.onRefreshComplete();
    }
    
    /**
     * Restores the bottom trigger and leaves the footer blank, so the previous page stays
     * loadable.
     */
    public void onTopActionFailed(){
        setLastItemVisibleListener();
        enableHead();
        footerLayout.setNullFoot();
        this.onRefreshComplete();
    }
    
    public void onBottomAction(){
        footerLayout.onLoading();
    }
    
    public void onBottomActionSuccess(int addSize){
        bottomIsLoading = false;
        // With 0 new items, loading ends until a later onTopActionSuccess with items reinstalls
        // the listener; otherwise the listener stays for the next page.
        if(addSize < 1){
            footerLayout.onComplete();
            removeLastItemVisibleListener();
        }else{
            this.reset();
            footerLayout.onLoading();
        }
        this.onRefreshComplete();
    }
    
    /**
     * The listener stays installed, so reaching the end again retries the load.
     */
    public void onBottomActionFailed(){
        bottomIsLoading = false;
        footerLayout.onFailed();
        this.onRefreshComplete();
    }
    
    /**
     * Reversed by enableHead in onTopActionSuccess or onTopActionFailed.
     */
    public void lockPullDownUntilRequestBack(){
        disableHead(true);
    }
    
    public void setiInVisibleFootView(){
    	footerLayout.setNullFoot();
    }

}
