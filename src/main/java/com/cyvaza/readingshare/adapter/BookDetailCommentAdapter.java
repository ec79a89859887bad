/*
 * Renders the comments on a book as list rows, each built from a GZPeopleListViewBean: author
 * avatar, nickname, star level, book title, time and comment text, followed by that comment's
 * replies. Comments longer than 100 characters get a 全文/收起 toggle. Its state lives on the bean as
 * isCkqw, so the single mListener flips it and calls notifyDataSetChanged to redraw. Replies are
 * inflated as new child rows on each getView. The first two go into an always-visible container
 * and the rest into a hidden one that a per-row arrow opens and closes. Names in replies become
 * tappable ShuoMClickableSpan spans, and the row's delete, share, reply-count and praise controls
 * are all hidden.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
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

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.tools.ShuoMClickableSpan;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

public class BookDetailCommentAdapter extends BaseAdapter {
	private Activity activity;
	private List<GZPeopleListViewBean> list;
	private LayoutInflater layoutInflater;

	/**
	 * Created once in the constructor and shared by every row's 全文 button. It finds the row's bean
	 * through the Integer tag that getView sets on that button.
	 */
	private MyClickListener mListener;

	public BookDetailCommentAdapter(Activity bookDetailActivity,
			List<GZPeopleListViewBean> list_comment) {
		this.activity = bookDetailActivity;
		this.list = list_comment;
		this.layoutInflater = LayoutInflater.from(activity);
		// Fills the final field declared at the end of the class, which is used only to inflate
		// reply rows. Because the field is final, it must be assigned here.
		this.inflater = LayoutInflater.from(activity);
		// 全文 opens a long comment and 收起 folds it again. isCkqw "2" marks it open on the bean,
		// so the redrawn row shows it so.
		this.mListener = new MyClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				// Any value other than "2" counts as folded and becomes "2". That includes null,
				// because equals is called on the literal and not on the bean's value.
				list.get(position).setIsCkqw("2".equals(list.get(position).getIsCkqw()) ? "1" : "2");
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean. Callers must index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; convertView is not recycled
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.gzcomment_listview_item, null);
			holder.gz_first_item_img = (CircularImage) convertView
					.findViewById(R.id.gz_first_item_img);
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

			holder.gz_first_item_share = (ImageView) convertView
					.findViewById(R.id.gz_first_item_share);
			holder.gz_first_item_pinlun = (TextView) convertView
					.findViewById(R.id.gz_first_item_pinlun);
			holder.gz_first_item_praiseNumber = (TextView) convertView
					.findViewById(R.id.gz_first_item_praiseNumber);
			holder.gz_first_item_praiseNumber_img = (ImageView) convertView
					.findViewById(R.id.gz_first_item_praiseNumber_img);
			holder.gz_first_item_delete = (TextView) convertView
					.findViewById(R.id.gz_first_item_delete);

			holder.gzcomment_second_relative_down = convertView
					.findViewById(R.id.gzcomment_second_relative_down);
			holder.gzcomment_second_relative_down_img = (ImageView) convertView
					.findViewById(R.id.gzcomment_second_relative_down_img);

			holder.gzcomment_second_relative_view = convertView
					.findViewById(R.id.gzcomment_second_relative_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared row layout carries controls this screen does not use. Delete is hidden here,
		// and further down so are the icon beside the nickname, the has-read button, share, the
		// reply count and praise.
		holder.gz_first_item_delete.setVisibility(View.GONE);

		// An avatar string with no host, such as a bare file name like avatar.png, gets the
		// default picture at once. Only a string with a host is fetched through the shared
		// ImageLoader, which shows the same default while loading and on error.
		if (Uri.parse(list.get(position).getAvatar()).getHost() == null) {
			holder.gz_first_item_img
					.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.gz_first_item_img, R.drawable.hy_mr_picture,
					R.drawable.hy_mr_picture);
			MySingleton.getInstance(activity.getApplicationContext())
					.getImageLoader()
					.get(list.get(position).getAvatar(), listener);
		}

		holder.gz_first_item_nickname.setText(list.get(position)
				.getNickName());
		holder.gz_first_item_sl_img.setVisibility(View.GONE);

		// An empty level or "0" uses INVISIBLE rather than GONE, so the star keeps its space and
		// the rest of the row does not shift. Levels "1" to "5" choose a drawable, and any other
		// value keeps the layout's image.
		if (list.get(position).getLevelType().equals("")) {
			holder.gz_first_item_star.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getLevelType().equals("0")) {
			holder.gz_first_item_star.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getLevelType().equals("1")) {
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_one);
		} else if (list.get(position).getLevelType().equals("2")) {
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_two);
		} else if (list.get(position).getLevelType().equals("3")) {
			holder.gz_first_item_star
					.setBackgroundResource(R.drawable.star_three);
		} else if (list.get(position).getLevelType().equals("4")) {
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_four);
		} else if (list.get(position).getLevelType().equals("5")) {
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_five);
		}

		// The title is wrapped in Chinese book-title marks, so a book named X shows as 《X》.
		holder.gz_first_item_bookname.setText("《"
				+ list.get(position).getBookName() + "》");
		holder.gz_first_item_hasRead_btn.setVisibility(View.GONE);
		// Two full-width spaces open a gap before the comment time.
		holder.gz_first_item_commentTime.setText("　　"
				+ list.get(position).getCommentTime());
		holder.gz_first_item_comment
				.setText(list.get(position).getComment());

		// The toggle appears only above 100 characters. A 150-character comment shows it; a
		// comment of exactly 100 does not. When isCkqw is "2", maxLines is raised to
		// Integer.MAX_VALUE so the whole text shows. Otherwise maxLines stays as inflated, and the
		// label reads 全文.
		if (list.get(position).getComment().length() > 100) {
			holder.gz_first_item_ckqw.setVisibility(View.VISIBLE);
			holder.gz_first_item_ckqw.setText("全文");
			if ("2".equals(list.get(position).getIsCkqw())) {
				holder.gz_first_item_ckqw.setText("收起");
				holder.gz_first_item_comment.setMaxLines(Integer.MAX_VALUE);
			}
			holder.gz_first_item_ckqw.setOnClickListener(mListener);
			// mListener unboxes this Integer tag to find which bean to flip, so the tag must match
			// the row's list index.
			holder.gz_first_item_ckqw.setTag(Integer.valueOf(position));
		} else {
			holder.gz_first_item_ckqw.setVisibility(View.GONE);
		}
		holder.gz_first_item_share.setVisibility(View.GONE);
		holder.gz_first_item_pinlun.setVisibility(View.GONE);
		holder.gz_first_item_praiseNumber.setVisibility(View.GONE);
		holder.gz_first_item_praiseNumber_img.setVisibility(View.GONE);

		// Both reply containers are looked up on each call rather than through the holder.
		// layout_lin_second is final so that the arrow's click listener below can capture it.
		LinearLayout layout_lin_fl = (LinearLayout) convertView
				.findViewById(R.id.gz_second_relative_btn);
		final LinearLayout layout_lin_second = (LinearLayout) convertView
				.findViewById(R.id.gz_second_relative_btn_second);

		// Each reply becomes its own inflated child row. Indices 0 and 1 go into
		// gz_second_relative_btn, and index 2 onward goes into gz_second_relative_btn_second. With
		// 4 replies, for example, two show at once and two wait behind the arrow.
		for (int i = 0; i < list.get(position).getmCommentTwos().size(); i++) {
			int position_two = i;
			if (i < 2) {
				// Inflating with a null parent returns the layout root, and findViewById then
				// picks out the row container that is added below. Because there is no parent, the
				// root's layout params from XML are not applied.
				LinearLayout layout_item = (LinearLayout) inflater
						.inflate(R.layout.bookdetail_comment_second_item, null)
						.findViewById(R.id.bookdetail_comment_second_item_id);

				TextView bookdetail_second_member_comment = (TextView) layout_item
						.findViewById(R.id.bookdetail_second_member_comment);

				final String nickName_one = list.get(position)
						.getmCommentTwos().get(position_two).getNickName();
				final String FriendId = list.get(position)
						.getmCommentTwos().get(position_two).getMemberId();
				final String Avatar = list.get(position)
						.getmCommentTwos().get(position_two).getAvatar();
				final String Fxb = list.get(position)
						.getmCommentTwos().get(position_two).getFxb();
				final String LevelType = list.get(position)
						.getmCommentTwos().get(position_two).getLevelType();
				final String ReviewedNickName = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedNickName();
				final String ReviewedFriendId = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedMemberId();

				final String cardNo = list.get(position)
						.getmCommentTwos().get(position_two).getCardNo();
				final String ReviewedCardNo = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedCardNo();
				// Type "1" is a direct reply shown as "nickname : text". Type "2" replies to
				// someone and is shown as "nickname 回复 reviewed name : text". Any other type gets
				// no text set here, but its row is still added.
				if (list.get(position).getmCommentTwos().get(position_two)
						.getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					final ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb,
							LevelType, activity,cardNo,"bookdetail");
					// The nickname is made clickable over its full length. It is then sized to
					// R.dimen.y28, whose float pixel value is truncated to an int for
					// AbsoluteSizeSpan.
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					// Clearing first and then appending keeps the spans attached to their own
					// pieces, with plain separators and the reply text joined in order.
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmCommentTwos()
							.get(position_two).getComment());
					// A ClickableSpan inside a TextView only receives taps when LinkMovementMethod
					// is set. Without this line, the names would not respond.
					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod
									.getInstance());
				} else if (list.get(position).getmCommentTwos()
						.get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					final ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb,
							LevelType, activity,cardNo,"bookdetail");
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					SpannableString span_ReviewedNickName = new SpannableString(
							ReviewedNickName);
					// The reviewed name gets its own span with the reviewed member id and card
					// number and the source label "GZPeople". It reuses the avatar, Fxb and level
					// values read for the replier.
					final ClickableSpan click_nickName_review = new ShuoMClickableSpan(
							ReviewedNickName, ReviewedFriendId, Avatar, Fxb,
							LevelType, activity,ReviewedCardNo,"GZPeople");
					span_ReviewedNickName.setSpan(click_nickName_review, 0,
							ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					// Only the reviewed name is coloured with reading_zhuse here. The replier's
					// name gets no colour span in this method.
					span_ReviewedNickName.setSpan(new ForegroundColorSpan(
							activity.getResources().getColor(
									R.color.reading_zhuse)), 0,
							span_ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment.append(span_ReviewedNickName);

					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmCommentTwos()
							.get(position_two).getComment());
					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod
									.getInstance());
				}

				// Replies 0 and 1 land in the visible container, in list order.
				layout_lin_fl.addView(layout_item);
			} else if (i >= 2) {

				// Same row construction as the branch above. The only difference is that the
				// finished row goes into the hidden overflow container.
				LinearLayout layout_item_second = (LinearLayout) inflater
						.inflate(R.layout.bookdetail_comment_second_item, null)
						.findViewById(R.id.bookdetail_comment_second_item_id);

				TextView bookdetail_second_member_comment = (TextView) layout_item_second
						.findViewById(R.id.bookdetail_second_member_comment);

				final String nickName_one = list.get(position)
						.getmCommentTwos().get(position_two).getNickName();
				final String FriendId = list.get(position)
						.getmCommentTwos().get(position_two).getMemberId();
				final String Avatar = list.get(position)
						.getmCommentTwos().get(position_two).getAvatar();
				final String Fxb = list.get(position)
						.getmCommentTwos().get(position_two).getFxb();
				final String LevelType = list.get(position)
						.getmCommentTwos().get(position_two).getLevelType();
				final String ReviewedNickName = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedNickName();
				final String ReviewedFriendId = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedMemberId();
				final String cardNo = list.get(position)
						.getmCommentTwos().get(position_two).getCardNo();
				final String ReviewedCardNo = list.get(position)
						.getmCommentTwos().get(position_two)
						.getReviewedCardNo();
				if (list.get(position).getmCommentTwos().get(position_two)
						.getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					final ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb,
							LevelType, activity,cardNo,"bookdetail");
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmCommentTwos()
							.get(position_two).getComment());
					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod
									.getInstance());
				} else if (list.get(position).getmCommentTwos()
						.get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(
							nickName_one);
					final ClickableSpan click_nickName_one = new ShuoMClickableSpan(
							nickName_one, FriendId, Avatar, Fxb,
							LevelType, activity,cardNo,"bookdetail");
					span_nickName_one.setSpan(click_nickName_one, 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					SpannableString span_ReviewedNickName = new SpannableString(
							ReviewedNickName);
					final ClickableSpan click_nickName_review = new ShuoMClickableSpan(
							ReviewedNickName, ReviewedFriendId, Avatar, Fxb,
							LevelType, activity,ReviewedCardNo,"GZPeople");
					span_ReviewedNickName.setSpan(click_nickName_review, 0,
							ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					span_ReviewedNickName.setSpan(new ForegroundColorSpan(
							activity.getResources().getColor(
									R.color.reading_zhuse)), 0,
							span_ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(
							new AbsoluteSizeSpan((int) activity
									.getResources().getDimension(
											R.dimen.y28)), 0,
							ReviewedNickName.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment.append(span_ReviewedNickName);

					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list
							.get(position).getmCommentTwos()
							.get(position_two).getComment());
					bookdetail_second_member_comment
							.setMovementMethod(LinkMovementMethod
									.getInstance());
				}

				// Index 2 onward lands in the overflow container, which is hidden until the arrow
				// is tapped.
				layout_lin_second.addView(layout_item_second);
			}
			// This runs on every pass, so the overflow container ends up hidden whenever the bean
			// has any reply. With no replies the loop never runs and its visibility is left as
			// inflated.
			layout_lin_second.setVisibility(View.GONE);

		}

		// Fewer than 3 replies all fit in the visible container, so the arrow is hidden. From 3
		// replies on, at least one sits in the overflow container and the arrow is needed.
		if (list.get(position).getmCommentTwos().size() < 3) {
			holder.gzcomment_second_relative_down.setVisibility(View.GONE);
		} else {
			holder.gzcomment_second_relative_down
					.setVisibility(View.VISIBLE);
		}

		// isDown lives in this listener object, and getView creates a new one each call. So after
		// any redraw, such as a 全文 toggle calling notifyDataSetChanged, the row starts folded
		// again with the overflow hidden. v is the arrow container itself, so findViewById
		// searches inside it for the image: up_hui when open, drow_hui when folded.
		holder.gzcomment_second_relative_down
				.setOnClickListener(new View.OnClickListener() {
					boolean isDown = false;

					@Override
					public void onClick(View v) {
						if (!isDown) {
							layout_lin_second.setVisibility(View.VISIBLE);
							v.findViewById(
									R.id.gzcomment_second_relative_down_img)
									.setBackgroundResource(R.drawable.up_hui);
							isDown = true;
						} else if (isDown) {
							layout_lin_second.setVisibility(View.GONE);

							v.findViewById(
									R.id.gzcomment_second_relative_down_img)
									.setBackgroundResource(R.drawable.drow_hui);
							isDown = false;
						}

					}
				});

		return convertView;
	}

	/**
	 * Turns a click into myOnClick(position, view) by unboxing the clicked view's tag. It only
	 * works on views whose tag was set to an Integer, as getView does for the 全文 button.
	 */
	public abstract static class MyClickListener implements
			View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

	}

	/**
	 * Holds the row's child views looked up once after inflation. It is stored as the row's tag,
	 * but since rows are always inflated anew it is only used within the same getView call.
	 */
	public class ViewHolder {
		private CircularImage gz_first_item_img;
		private TextView gz_first_item_nickname;
		private ImageView gz_first_item_sl_img;
		private ImageView gz_first_item_star;
		private TextView gz_first_item_bookname;
		public TextView gz_first_item_hasRead_btn;
		private TextView gz_first_item_commentTime;
		public TextView gz_first_item_comment;
		public TextView gz_first_item_ckqw;

		private ImageView gz_first_item_share;
		public TextView gz_first_item_pinlun;
		public TextView gz_first_item_praiseNumber;
		private ImageView gz_first_item_praiseNumber_img;
		private TextView gz_first_item_delete;

		private View gzcomment_second_relative_view;

		private View gzcomment_second_relative_down;
		public ImageView gzcomment_second_relative_down_img;
	}

	/**
	 * Assigned in the constructor from the same activity as layoutInflater. getView uses it only
	 * for reply rows.
	 */
	final LayoutInflater inflater;
}
