/*
 * Binds a list of SPMessageBean comments to ListView rows. Each row shows the comment's time, its
 * text and a link to the full text, while the avatar, name, book and action controls are hidden.
 * The row then adds the comment's replies below it: the first two always show, and the rest go
 * into a hidden container that a down-arrow control expands and collapses. Nicknames in replies
 * become tappable spans through ShuoMClickableSpan. Taps on the full-text link go to an
 * SPMessageClickListener, which reads the row position back from the view's tag.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.SPMessageBean;
import com.cyvaza.readingshare.tools.ShuoMClickableSpan;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

/**
 * Adapter over a caller-owned list of SPMessageBean; it builds every row view itself in getView
 * rather than reusing recycled rows.
 */
public class SPMessageAdapter extends BaseAdapter {

	/**
	 * Inflates the outer row layout; it is created from the same activity as inflater, which
	 * builds the reply items.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Receives clicks on the full-text link; the row sets its position as the tag so the listener
	 * can find the comment.
	 */
	private SPMessageClickListener mListener;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the
	 * ListView rebinds its rows.
	 */
	private List<SPMessageBean> list;
	private Activity activity;
	private final LayoutInflater inflater;

	/**
	 * The activity is kept for resources and for the reply nickname spans, which receive it when
	 * they are built.
	 */
	public SPMessageAdapter(Activity activity, List<SPMessageBean> list_gz,
			SPMessageClickListener mListener) {
		super();
		this.activity = activity;
		this.list = list_gz;
		this.mListener = mListener;
		layoutInflater = LayoutInflater.from(activity);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so callers must pass a list, even an empty one.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean, so callers must index into their own
		// list to get the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds one comment row and then adds reply items into its two reply containers. The
	 * two-level reply layout depends on the reply count at this position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Always inflate a fresh row so the added second-level views never pile up
		if (true) {
			holder = new ViewHolder();
			// The null parent is why InflateParams is suppressed; without a parent, layout params
			// on the XML root are not applied.
			convertView = layoutInflater.inflate(
					R.layout.gzcomment_listview_item, null);

			// 第一城
			holder.gz_first_item_img = (CircularImage) convertView
					.findViewById(R.id.gz_first_item_img);
			holder.gz_first_item_name = convertView
					.findViewById(R.id.gz_first_item_name);
			holder.gz_first_item_nickname = (TextView) convertView
					.findViewById(R.id.gz_first_item_nickname);
			holder.gz_first_item_sl_img = (ImageView) convertView
					.findViewById(R.id.gz_first_item_sl_img);
			holder.gz_first_item_star = (ImageView) convertView
					.findViewById(R.id.gz_first_item_star);
			holder.gz_first_item_bookname = (TextView) convertView
					.findViewById(R.id.gz_first_item_bookname);
			holder.gz_first_item_hasRead_btn = (TextView) convertView
					.findViewById(R.id.gz_first_item_hasRead_btn);

			holder.gz_first_item_commentTime = (TextView) convertView
					.findViewById(R.id.gz_first_item_commentTime);
			holder.gz_first_item_comment = (TextView) convertView
					.findViewById(R.id.gz_first_item_comment);
			holder.gz_first_item_ckqw = (TextView) convertView
					.findViewById(R.id.gz_first_item_ckqw);

			holder.gz_first_item_share_btn = convertView
					.findViewById(R.id.gz_first_item_share_btn);
			holder.gz_first_item_share = (ImageView) convertView
					.findViewById(R.id.gz_first_item_share);
			holder.gz_first_item_pinlun = (TextView) convertView
					.findViewById(R.id.gz_first_item_pinlun);
			holder.gz_first_item_praise_btn = convertView
					.findViewById(R.id.gz_first_item_praise_btn);
			holder.gz_first_item_praiseNumber = (TextView) convertView
					.findViewById(R.id.gz_first_item_praiseNumber);
			holder.gz_first_item_praiseNumber_img = (ImageView) convertView
					.findViewById(R.id.gz_first_item_praiseNumber_img);
			holder.gz_first_relative_btn = convertView
					.findViewById(R.id.gz_first_relative_btn);
			holder.gz_first_item_delete = (TextView) convertView
					.findViewById(R.id.gz_first_item_delete);

			holder.gzcomment_second_relative_down = convertView
					.findViewById(R.id.gzcomment_second_relative_down);
			holder.gzcomment_second_relative_down_img = (ImageView) convertView
					.findViewById(R.id.gzcomment_second_relative_down_img);

			// The holder is stored on the row as its tag, although each call in this method builds
			// a new holder anyway.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 隐藏关注和头像
		holder.gz_first_item_img.setVisibility(View.GONE);
		// Only the comment time, nickname view, image views and comment body stay visible in this
		// message-style row.
		holder.gz_first_item_name.setVisibility(View.GONE);
		holder.gz_first_item_delete.setVisibility(View.GONE);

		holder.gz_first_item_hasRead_btn.setVisibility(View.GONE);
		holder.gz_first_item_bookname.setVisibility(View.GONE);

		// 评论内容
		holder.gz_first_item_commentTime.setText(list.get(position)
				.getCreateTime().substring(0, 16));
		holder.gz_first_item_comment.setText(list.get(position).getComment());
		// ckqw的显示与隐藏
		if (list.get(position).getComment().length() > 100) {
			holder.gz_first_item_ckqw.setVisibility(View.VISIBLE);
			holder.gz_first_item_ckqw.setText("全文");
			// The listener and the tag must be set together, because SPMessageClickListener casts
			// the tag to Integer when the link is tapped.
			holder.gz_first_item_ckqw.setOnClickListener(mListener);
			holder.gz_first_item_ckqw.setTag(position);
		} else {
			// The container is hidden only for short comments; for long ones it keeps whatever
			// visibility the freshly inflated layout gives it.
			holder.gz_first_relative_btn.setVisibility(View.GONE);
			holder.gz_first_item_ckqw.setVisibility(View.GONE);
		}

		// 隐藏分享,评论,赞
		holder.gz_first_item_share_btn.setVisibility(View.GONE);
		holder.gz_first_item_pinlun.setVisibility(View.GONE);
		holder.gz_first_item_praiseNumber.setVisibility(View.GONE);
		holder.gz_first_item_praise_btn.setVisibility(View.GONE);
		// 第二层（评论）
		final LinearLayout layout_lin_fl = (LinearLayout) convertView
				.findViewById(R.id.gz_second_relative_btn);
		final LinearLayout layout_lin_second = (LinearLayout) convertView
				.findViewById(R.id.gz_second_relative_btn_second);
		// 循环添加二层信息
		for (int i = 0; i < list.get(position).getmSPMessageBeanTwo().size(); i++) {
			final int position_two = i;
			// Replies at indexes 0 and 1 go to the visible container. For example, 5 replies put 2
			// here and 3 in the hidden one.
			if (i < 2) {
				// 第二层Item
				LinearLayout layout_item = (LinearLayout) inflater.inflate(
						R.layout.bookdetail_comment_second_item, null)
						.findViewById(R.id.bookdetail_comment_second_item_id);
				TextView bookdetail_second_member_comment = (TextView) layout_item
						.findViewById(R.id.bookdetail_second_member_comment);

				final String nickName_one = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getNickName();
				final String FriendId = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getMemberId();
				final String Avatar = list.get(position)
						.getmSPMessageBeanTwo().get(position_two).getAvatar();
				final String Fxb = list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getFxb();
				final String LevelType = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getLevelType();

				// 被回复者member ID
				String ReviewedNickName = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedNickName();
				@SuppressWarnings("unused")
				String ReviewedMemberId = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedMemberId();

				String cardNo = list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCardNo();
				String ReviewedCardNo = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedCardNo();
				// Type "1" is a plain reply rendered as "nickname : comment". A type that is
				// neither "1" nor "2" leaves the text view as inflated but still adds the item,
				// and a null type throws.
				if (list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb, LevelType,
							activity, cardNo, "SPMessage");
					// The span covers the whole nickname, so a tap anywhere on it reaches
					// ShuoMClickableSpan.
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// getDimension returns pixels as a float, and the cast truncates it to the int
					// size AbsoluteSizeSpan takes.
					span_nickName_one.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, nickName_one.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					// 清空数据,拼接数据,刷新数据
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmSPMessageBeanTwo()
							.get(position_two).getComment());

					// Without a LinkMovementMethod the TextView does not deliver taps to its
					// ClickableSpans, so the nickname would not respond.
					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod.getInstance());

				} else if (list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					ClickableSpan click_nickName_two = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb, LevelType,
							activity, cardNo, "SPMessage");
					span_nickName_one.setSpan(click_nickName_two, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, nickName_one.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					SpannableString span_ReviewedNickName = new SpannableString(
							ReviewedNickName);
					// The reviewed nickname takes the R.color.reading_zhuse color through a
					// ForegroundColorSpan covering its whole length.
					span_ReviewedNickName.setSpan(new ForegroundColorSpan(
							activity.getResources().getColor(
									R.color.reading_zhuse)), 0,
							span_ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, ReviewedNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment
							.append(span_ReviewedNickName);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmSPMessageBeanTwo()
							.get(position_two).getComment());

					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod.getInstance());

				}
				// Items are appended in list order, so reply order on screen follows the order of
				// getmSPMessageBeanTwo().
				layout_lin_fl.addView(layout_item);
			} else if (i >= 2) {
				// 第二层Item
				LinearLayout layout_item_second = (LinearLayout) inflater
						.inflate(R.layout.bookdetail_comment_second_item, null)
						.findViewById(R.id.bookdetail_comment_second_item_id);
				TextView bookdetail_second_member_comment = (TextView) layout_item_second
						.findViewById(R.id.bookdetail_second_member_comment);

				final String nickName_one = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getNickName();
				final String FriendId = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getMemberId();
				final String Avatar = list.get(position)
						.getmSPMessageBeanTwo().get(position_two).getAvatar();
				final String Fxb = list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getFxb();
				final String LevelType = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getLevelType();

				// 被回复者member ID
				String ReviewedNickName = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedNickName();
				@SuppressWarnings("unused")
				String ReviewedMemberId = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedMemberId();

				String cardNo = list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCardNo();
				String ReviewedCardNo = list.get(position)
						.getmSPMessageBeanTwo().get(position_two)
						.getReviewedCardNo();
				if (list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb, LevelType,
							activity, cardNo, "SPMessage");
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, nickName_one.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// 清空数据,拼接数据,刷新数据
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmSPMessageBeanTwo()
							.get(position_two).getComment());

					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod.getInstance());

				} else if (list.get(position).getmSPMessageBeanTwo()
						.get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb, LevelType,
							activity, cardNo, "SPMessage");
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, nickName_one.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					SpannableString span_ReviewedNickName = new SpannableString(
							ReviewedNickName);
					span_ReviewedNickName.setSpan(new ForegroundColorSpan(
							activity.getResources().getColor(
									R.color.reading_zhuse)), 0,
							span_ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(new AbsoluteSizeSpan((int) activity
							.getResources().getDimension(R.dimen.y28)),
							0, ReviewedNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment
							.append(span_ReviewedNickName);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmSPMessageBeanTwo()
							.get(position_two).getComment());

					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod.getInstance());

				}
				// Each overflow reply is added while the container is hidden, so none show until
				// the toggle is tapped.
				layout_lin_second.addView(layout_item_second);
			}

			// 隐藏默认第二层之后的内容
			layout_lin_second.setVisibility(View.GONE);
		}

		// 隐藏下拉按钮
		if (list.get(position).getmSPMessageBeanTwo().size() < 3) {
			holder.gzcomment_second_relative_down.setVisibility(View.GONE);
		} else {
			holder.gzcomment_second_relative_down.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind, so its expanded state starts collapsed every
		// time the row is rebuilt.
		holder.gzcomment_second_relative_down
				.setOnClickListener(new View.OnClickListener() {
					// Tracks whether this row's overflow replies are currently shown; it lives
					// only in this listener instance.
					private boolean isDown = false;

					@Override
					public void onClick(View v) {

						// Each tap flips the state, showing or hiding the overflow container and
						// swapping the arrow image to match.
						if (!isDown) {
							layout_lin_second.setVisibility(View.VISIBLE);
							// The arrow is looked up inside the tapped view, so the arrow image
							// must be a descendant of gzcomment_second_relative_down.
							v.findViewById(R.id.gzcomment_second_relative_down_img)
									.setBackgroundResource(R.drawable.up_hui);
							isDown = true;
						} else if (isDown) {
							layout_lin_second.setVisibility(View.GONE);
							v.findViewById(R.id.gzcomment_second_relative_down_img)
									.setBackgroundResource(R.drawable.drow_hui);
							isDown = false;
						}
					}
				});

		return convertView;
	}

	/**
	 * Holds the views looked up from one row so that getView can set their visibility and content
	 * without searching again.
	 */
	public class ViewHolder {

		private CircularImage gz_first_item_img;
		private View gz_first_item_name;
		public ImageView gzcomment_second_relative_down_img;
		private View gz_first_item_share_btn;
		private TextView gz_first_item_bookname;
		private View gz_first_item_praise_btn;
		public ImageView gz_first_item_praiseNumber_img;
		private ImageView gz_first_item_share;
		private TextView gz_first_item_delete;
		public TextView gz_first_item_pinlun;
		public TextView gz_first_item_hasRead_btn;
		public TextView gz_first_item_ckqw;
		public TextView gz_first_item_comment;
		private TextView gz_first_item_commentTime;
		private View gz_first_relative_btn;
		private View gzcomment_second_relative_down;
		private TextView gz_first_item_nickname;
		private ImageView gz_first_item_star;
		private ImageView gz_first_item_sl_img;
		public TextView gz_first_item_praiseNumber;
	}

	/**
	 * Callers subclass this and implement myOnClick; onClick turns the clicked view's tag back
	 * into the row position.
	 */
	public abstract static class SPMessageClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag must be a non-null Integer. A view with no tag throws on unboxing, and a tag
			// of another type throws ClassCastException.
			myOnClick((Integer) v.getTag(), v);
		}

		/**
		 * Receives the row position that getView stored on the full-text link, along with the view
		 * that was tapped.
		 */
		public abstract void myOnClick(int position, View v);
	}

}
