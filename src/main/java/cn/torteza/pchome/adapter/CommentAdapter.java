/*
 * Shows top-level comments and their replies in one flat list. setComments copies the comments and
 * inserts each one's replies right after it as rows of view type 1, and getView picks a layout per
 * row from that type. Each row parses its time from a "/Date(millis)/" string and shows it only
 * when the next row is top-level or the list ends. As a result, each thread shows its date once,
 * on its last row.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseListAdapter;
import cn.torteza.pchome.entity.CommentEntity;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 评论和二级评论的整合适配器
 */

public class CommentAdapter extends BaseListAdapter<CommentEntity> {

    /**
     * Set in setComments; top-level rows also create it on demand, while reply rows use it as it
     * is.
     */
    private SimpleDateFormat shortDateFormat;
    private SimpleDateFormat chineseDateFormat;

    public CommentAdapter(Context context, List<CommentEntity> data) {
        super(context, data);
    }

    /**
     * Replaces the contents with comments and expands each comment's replies into rows in place.
     */
    public void setComments(List<CommentEntity> comments) {
        this.data.clear();
        this.data.addAll(comments);

        shortDateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
        chineseDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());

        // data.size() is read again on every pass, so the loop also visits the reply rows it has
        // inserted.
        for (int i = 0; i < data.size(); i++) {

            // A parent with replies hides its bottom divider, so it joins the reply rows below it.
            if (data.get(i).getSub() != null && data.get(i).getSub().size() > 0) {
                data.get(i).setBottomDividerIsGone(true);
                for (int j = 0; j < data.get(i).getSub().size(); j++) {

                    CommentEntity comment = new CommentEntity();
                    comment.setViewType(1);
                    comment.setContent(data.get(i).getSub().get(j).getContent());
                    comment.setName(data.get(i).getSub().get(j).getName());
                    comment.setCommaddtime(data.get(i).getSub().get(j).getCommaddtime());
                    comment.setImgurl(data.get(i).getSub().get(j).getImgurl());

                    // Each reply is inserted at i + 1, pushing earlier ones down, so replies A, B,
                    // C end up as parent, C, B, A. A is inserted first, ends up last, and is the
                    // one whose divider flag is set.
                    if (j == 0) {
                        comment.setBottomDividerIsGone(true);
                    }

                    data.add(i + 1, comment);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Appends the comments as given, without expanding replies, so replies of appended comments
     * get no rows.
     */
    public void addComments(List<CommentEntity> comments) {
        data.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {

            case 0:

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_layout, parent, false);
                }

                ((TextView) convertView.findViewById(R.id.commentDetails)).setText(data.get(position).getContent());
                ((TextView) convertView.findViewById(R.id.commentUserName)).setText(data.get(position).getName());

                // Strips the "/Date(" and ")/" wrapper to leave epoch milliseconds, so
                // "/Date(123)/" becomes 123. Any other leftover text makes parseLong throw.
                final String addTime = data.get(position).getCommaddtime().replace("/Date(", "").replace(")/", "");
                long timeMillis = Long.parseLong(addTime);

                Date date = new Date(timeMillis);

                if (shortDateFormat == null)
                    shortDateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());

                String shortDate = shortDateFormat.format(date);

                // Shows the date when the next row is top-level or this is the last row, and hides
                // it when a reply follows.
                if (position + 1 <= data.size() - 1) {

                    if (data.get(position + 1).getViewType() == 0) {

                        ((TextView) convertView.findViewById(R.id.commentDate)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.commentDate)).setText(shortDate);

                    } else {
                        ((TextView) convertView.findViewById(R.id.commentDate)).setText(shortDate);
                        ((TextView) convertView.findViewById(R.id.commentDate)).setVisibility(View.GONE);
                    }
                } else {
                    ((TextView) convertView.findViewById(R.id.commentDate)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.commentDate)).setText(shortDate);
                }

                ImageDisplayUtils.display(data.get(position).getImgurl(), (RoundedImageView) convertView.findViewById(R.id.commentUserHead));
                // The divider follows the flag from setComments and is hidden for parents that
                // have replies.
                convertView.findViewById(R.id.bottomDivider).setVisibility(data.get(position).isBottomDividerIsGone() ? View.GONE : View.VISIBLE);

                break;
            case 1:

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_second_comment_layout, parent, false);
                }

                // Reply text reads "name：content"; the blue span covers exactly the name's
                // characters.
                SpannableString ss = new SpannableString(data.get(position).getName() + "：" + data.get(position).getContent());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5AB0EB")), 0, data.get(position).getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ((TextView) convertView.findViewById(R.id.secondCommentDetails)).setText(ss);

                final String secondAddTime = data.get(position).getCommaddtime().replace("/Date(", "").replace(")/", "");
                long secondMillis = Long.parseLong(secondAddTime);
                Date secondDate = new Date(secondMillis);

                // Unlike top-level rows, this path does not create the format when it is null.
                String secondTime = shortDateFormat.format(secondDate);
                if (position + 1 <= data.size() - 1) {

                    if (data.get(position + 1).getViewType() == 0) {

                        ((TextView) convertView.findViewById(R.id.secondCommentDate)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.secondCommentDate)).setText(secondTime);

                    } else {
                        ((TextView) convertView.findViewById(R.id.secondCommentDate)).setText(secondTime);
                        ((TextView) convertView.findViewById(R.id.secondCommentDate)).setVisibility(View.GONE);
                    }
                } else {
                    ((TextView) convertView.findViewById(R.id.secondCommentDate)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.secondCommentDate)).setText(secondTime);
                }
                break;

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the stored type, which must be 0 or 1 to stay within getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
