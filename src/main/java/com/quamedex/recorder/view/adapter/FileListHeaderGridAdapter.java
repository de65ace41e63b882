/*
 * Binds FileBean items to a sticky-header grid. Each row shows the file name and either a photo
 * icon or a video icon with its duration, plus an optional transfer label with a percentage. Rows
 * are grouped under headers keyed by a bucket of dayTime, and each header shows that item's
 * dayTime in the day_format pattern.
 */
package com.quamedex.recorder.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.recorder.R;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.utils.CmdUtil;
import com.fvsm.camera.util.CameraStateUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class FileListHeaderGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * The list shown; it may be null, which counts as empty.
     */
    private List<FileBean> mValues;

    private Context mContext;

    public FileListHeaderGridAdapter(Context context, List<FileBean> items) {
        mValues = items;
        mContext = context;
    }

    /**
     * Only the reference is swapped; the grid redraws when the caller calls notifyDataSetChanged.
     */
    public void setList(List<FileBean> items) {
        mValues = items;
    }

    @Override
    public int getCount() {
        return null == mValues ? 0 : mValues.size();
    }

    @Override
    public FileBean getItem(int i) {
        return mValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Recycled rows reuse their ViewHolder, so every field below is set again on each bind to
        // clear the previous item's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.synmoon_header_item_list, null);
            holder.mTvFileName = (TextView) convertView.findViewById(R.id.id_list_header_item_tv_Name);
            holder.mTvDuration = (TextView) convertView.findViewById(R.id.id_list_header_item_tv_Record_Duration);
            // 照片与视频图标
            holder.mIvPicture = (ImageView)convertView.findViewById(R.id.id_iv_pic_item_icon);
            holder.mIvVideo = (ImageView)convertView.findViewById(R.id.id_iv_item_icon);
            holder.mTvTextDuration = (TextView)convertView.findViewById(R.id.id_iv_text_duration);

            holder.mTvTypeAndProgress = convertView.findViewById(R.id.tv_type_and_progress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileBean item = mValues.get(position);

        holder.mTvFileName.setText(item.fileName);
        // Only type 3 is drawn as a photo; every other type is treated as a video. A duration of
        // 60, for example, shows as "60s".
        if(item.fileType==3)//照片类型
        {
            holder.mIvPicture.setVisibility(View.VISIBLE);
            holder.mIvVideo.setVisibility(View.GONE);
            holder.mTvTextDuration.setVisibility(View.GONE);
            holder.mTvDuration.setText("");
        }
        else{
            holder.mIvPicture.setVisibility(View.GONE);
            holder.mIvVideo.setVisibility(View.VISIBLE);
            holder.mTvTextDuration.setVisibility(View.VISIBLE);
            holder.mTvDuration.setText(item.duration + "s");
        }

        Log.d("yzm", "getView: " + item.LoadUpType);

        // A process of 0 shows the label alone, while 45 shows the label followed by " 45%". A
        // null label hides the field.
        if (null != item.LoadUpType) {
            holder.mTvTypeAndProgress.setVisibility(View.VISIBLE);
            holder.mTvTypeAndProgress.setText(item.LoadUpType);

            if (item.process != 0) {
                holder.mTvTypeAndProgress.setText(item.LoadUpType + " " + String.valueOf(item.process) + "%");
            } else {
                holder.mTvTypeAndProgress.setText(item.LoadUpType);
            }
        } else {
            holder.mTvTypeAndProgress.setVisibility(View.GONE);
        }

        // 语言判断
        if (!CmdUtil.isZh(mContext)) {
            // Outside a Chinese locale the label is always hidden, whatever was set above.
            holder.mTvTypeAndProgress.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.synmoon_header_title, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header shows the first item of its group formatted with the day_format string.
        holder.text.setText(CameraStateUtil.longToString(getItem(position).dayTime, mContext.getString(R.string.day_format)));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division drops the remainder, so items share a header when their dayTime falls
        // in the same block of 3,600,000. For example, 7,199,999 gives 1 and 7,200,000 gives 2.
        return getItem(position).dayTime / 1000 / 3600;
    }

    class ViewHolder {

        public TextView mTvFileName;

        public TextView mTvDuration;

        // 照片
        public ImageView mIvPicture;
        public ImageView mIvVideo;
        public TextView mTvTextDuration;
        public TextView mTvTypeAndProgress;

    }

    class HeaderViewHolder {
        TextView text;
    }

}
