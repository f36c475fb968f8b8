/*
 * Renders one feedback entry: an optional picture loaded by Glide, a relative creation date, the
 * feedback text and an optional highlighted reply. Each optional part is shown or hidden on every
 * bind, because a recycled row keeps the visibility set for its previous item.
 */
package com.peltevo.dc.adapter.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltevo.dc.R;
import com.peltevo.dc.adapter.HolderListAdapter;
import com.peltevo.dc.beans.FeedBack;
import com.peltevo.dc.util.CommonUtils;

public class FeedHolder extends HolderListAdapter.ItemHolder<FeedBack> {
	private Context context;

	private ImageView picView;
	private TextView dateView;
	private TextView contentView;
	private TextView replyView;

	public FeedHolder(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_item_feed;
	}

	@Override
	public void initView(final View view) {
		picView = view.findViewById(R.id.ivPic);
		dateView = view.findViewById(R.id.tvCurDate);
		contentView = view.findViewById(R.id.tvContent);
		replyView = view.findViewById(R.id.tvReply);
	}

	@Override
	public void bindData(final View v, FeedBack data) {
		if (CommonUtils.isNotEmpty(data.getPicKey())) {
			picView.setVisibility(View.VISIBLE);
			// The picture key is passed to Glide directly as the load source.
			Glide.with(context)
				.load(data.getPicKey())
				.placeholder(R.drawable.default_pic)
				.error(R.drawable.default_error)
				.centerCrop()
				.into(picView);
		} else {
			// GONE, rather than INVISIBLE, also removes the picture's space from the row.
			picView.setVisibility(View.GONE);
		}

		dateView.setText(CommonUtils.formatRelativeDate(context, data.getCreateTime()));
		contentView.setText(data.getFcontent());

		if (CommonUtils.isNotEmpty(data.getRcontent())) {
			replyView.setVisibility(View.VISIBLE);
			replyView.setText(Html.fromHtml(buildReplyHtml(data.getRcontent())));
		} else {
			replyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the localized reply label and a full-width colon inside a font tag with color #0096ff,
	 * which Html.fromHtml turns into colored text. The reply itself is appended without escaping,
	 * so any HTML it holds is rendered as well.
	 */
	private String buildReplyHtml(String reply) {
		return "<font color=\"#0096ff\">" + context.getString(R.string.feedback_reply) + "：" + "</font>" + reply;
	}
}
