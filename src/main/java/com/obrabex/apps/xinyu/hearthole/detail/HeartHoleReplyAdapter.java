/*
 * Binds HeartHoleReplyEntity items to list rows, keeping each row's view references in a
 * HeartHoleReplyView stored as the row view's tag so recycled rows skip the lookups. Each bind
 * sets the name, level badge, emoticon-parsed content and time, then loads the avatar through a
 * shared WebCache. The ImageView's tag holds the avatar URL it currently wants, and download
 * callbacks compare against it so that a late result for a recycled row is discarded. Anonymous
 * replies get a fixed label and a CDN default avatar.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.SmileBusiness;
import com.obrabex.apps.xinyu.common.UserLevel;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class HeartHoleReplyAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private WebCache headWebCache;
    /**
     * Stored without copying; a null list gives a count of 0, but getItem would then fail.
     */
    private List<HeartHoleReplyEntity> replyEntities;


    public HeartHoleReplyAdapter(Activity activity, List<HeartHoleReplyEntity> replyEntities) {
        this.activity = activity;
        this.replyEntities = replyEntities;
        inflater = LayoutInflater.from(activity);
        // The cache is obtained by this name, so head images go into the cache registered under
        // it.
        headWebCache = WebCache.getInstance(activity, "type_cache_user_head_img");
    }

    @Override
    public int getCount() {
        return replyEntities != null ? replyEntities.size() : 0;
    }

    @Override
    public HeartHoleReplyEntity getItem(int position) {
        return replyEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartHoleReplyView replyView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_heart_hole_reply, null);
            replyView = new HeartHoleReplyView(convertView);
            convertView.setTag(replyView);
        } else {
            // A reused row always carries the holder set at inflation, since this adapter is what
            // sets the tag.
            replyView = (HeartHoleReplyView) convertView.getTag();
        }

        replyView.setData(position);
        return convertView;
    }

    private class HeartHoleReplyView {
        private ImageView headImg;
        private TextView nameTxt;
        private ImageView rankImg;
        private TextView timeTxt;
        private SmileTextView contentTxt;

        public HeartHoleReplyView(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView) {
            headImg = (ImageView) convertView.findViewById(R.id.heart_hole_reply_head);
            rankImg = (ImageView) convertView.findViewById(R.id.heart_hole_reply_rank);
            contentTxt = (SmileTextView) convertView.findViewById(R.id.heart_hole_reply_content);
            nameTxt = (TextView) convertView.findViewById(R.id.heart_hole_reply_name);
            timeTxt = (TextView) convertView.findViewById(R.id.heart_hole_reply_time);
            contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        }

        private void setData(int position) {
            HeartHoleReplyEntity entity = getItem(position);

            // The default avatar applies only when the reply is anonymous; otherwise the user's
            // icon replaces it.
            String headIcon = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";
            if (entity.isAnonymous()) {
                nameTxt.setText("匿名");
            } else {
                headIcon = entity.userIcon;
                nameTxt.setText(entity.userName);
            }
            setHeadImg(headIcon, headImg);
            rankImg.setImageResource(UserLevel.getLevImageSourse(entity.userLevel));
            contentTxt.setText(entity.content);
            // Runs after setText so it works on the new content with the parser bound in initView.
            contentTxt.showSmile();
            timeTxt.setText(entity.dateLine);
        }

        private void setHeadImg(final String url, final ImageView imageView) {
            // clear a recycled view that still shows another user's head image
            if (imageView.getTag() != null && !imageView.getTag().equals(url)) {
                imageView.setImageBitmap(null);
            }
            // Records the URL this view now expects; both the fail and done callbacks show a
            // result only while the tag still equals it.
            imageView.setTag(url);

            // imageView is passed as the target and handed back to each callback, which keeps the
            // lookup tied to the view instead of the position.
            headWebCache.get(url, new WebCache.GetCallback() {

                @Override
                public void onProgress(String url, int progress, Object target) {

                }

                @Override
                public void onFail(String url, int err, Object target) {
                    ImageView img = (ImageView)target;
                    if(img.getTag().equals(url)) {
                        // The fallback drawable is shown only if the view has not since been
                        // rebound to another URL.
                        img.setImageResource(R.drawable.headback);
                    }
                }

                @Override
                public void onDone(String url, File file, Object target) {
                    // The file is decoded even when the view has moved on and the bitmap is then
                    // discarded.
                    Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                    ImageView img = (ImageView)target;
                    if(img.getTag().equals(url)) {
                        img.setImageBitmap(bitmap);
                    }
                }
            }, imageView, false);
        }
    }

}
