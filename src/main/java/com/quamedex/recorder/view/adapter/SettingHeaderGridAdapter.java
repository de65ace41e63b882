/*
 * Binds SetItem entries to a sticky-header settings grid. Each row shows an icon, a title and
 * either a switch or a value text, and items are grouped by their section number, which also
 * serves as the string resource for the header. Switch changes made by the user go to the
 * listener's onChecked, which can refuse them, and a refusal flips the switch back. Row clicks go
 * to the listener's onClick for any item type.
 */
package com.quamedex.recorder.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quamedex.recorder.R;
import com.quamedex.recorder.bean.SetItem;
import com.quamedex.recorder.iface.ISettingOnClickListener;
import com.tencent.mars.xlog.DFLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class SettingHeaderGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Owned by the caller; accepted switch changes are written straight into these items.
     */
    private final List<SetItem> mValues;

    private ISettingOnClickListener mListener;

    private Context mContext;

    /**
     * @param context  上下文
     * @param items  items
     * @param listener  监听
     */
    public SettingHeaderGridAdapter(Context context, List<SetItem> items, ISettingOnClickListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }

    @Override
    public int getCount() {
        return null == mValues ? 0 : mValues.size();
    }

    @Override
    public SetItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.synmoon_set_item, null);
            holder.mTVTitle = (TextView) convertView.findViewById(R.id.iv_item_title);
            holder.mTvValue = (TextView) convertView.findViewById(R.id.tv_item_value);
            holder.mSwitch = (Switch) convertView.findViewById(R.id.sw_btn);
            holder.mIMGIcon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SetItem item = mValues.get(position);

        holder.mTVTitle.setText(item.getTitle());
        holder.mIMGIcon.setBackgroundResource(item.getIcon());


        // The old listener is removed first so that setChecked during binding, on a recycled row,
        // cannot fire the previous row's listener.
        holder.mSwitch.setOnCheckedChangeListener(null);

        // Switch items show only the switch; every other type shows only the value text.
        if (item.getType() == SetItem.TYPE_SWITCH) {
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mTvValue.setVisibility(View.GONE);
            DFLog.d("item.isChecked() " + item.isChecked());
            holder.mSwitch.setChecked(item.isChecked());

        } else {
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTvValue.setVisibility(View.VISIBLE);
            holder.mTvValue.setText(item.getValue());
        }

        // A new listener is bound on each call so that it captures this row's position.
        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made while the switch is pressed go on; setChecked calls made
                // during binding arrive unpressed and are dropped.
                if (!buttonView.isPressed()) {
                    DFLog.d("翻转 ad isPressed ");
                    return;
                }
                DFLog.d("翻转 ad isPressed " + !buttonView.isPressed());
                if (mListener != null) {
                    DFLog.d("翻转 ad position " + position + " isChecked " + isChecked);
                    // A true result stores the new state on the item so a later rebind shows it;
                    // false puts the switch back to its previous state. Without a listener, the
                    // switch moves but the item is not updated.
                    boolean getcheck = mListener.onChecked(getItem(position), isChecked);
                    if (getcheck)
                        mValues.get(position).setChecked(isChecked);
                    else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            }
        });


        // The whole row forwards clicks, switch items included.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(getItem(position));
                }
            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.synmoon_set_item_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The section number is used as a string resource id, so each section must be a valid
        // string resource.
        holder.text.setText(mContext.getString((int) getItem(position).getSection()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same section share one header.
        return getItem(position).getSection();
    }

    class ViewHolder {
        public ImageView mIMGIcon;

        public TextView mTVTitle;

        public TextView mTvValue;

        public Switch mSwitch;

    }

    class HeaderViewHolder {
        TextView text;
    }
}
